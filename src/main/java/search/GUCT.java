package search;

/* SKELETON: to be written */
public class GUCT extends UCT2 {
}
