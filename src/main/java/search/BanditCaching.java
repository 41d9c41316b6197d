package search;

/* SKELETON: to be written */
public class BanditCaching extends UCT2 {
}
