package search;

/* SKELETON: to be written */
public class TDUCT extends UCT2 {
}
