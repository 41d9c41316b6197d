package search;

/* SKELETON: to be written */
public class AlphaBeta extends UCT2 {
}
