package search;

/* SKELETON: to be written */
public class MCTTS extends UCT2 {
}
