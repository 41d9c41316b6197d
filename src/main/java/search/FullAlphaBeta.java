package search;

/* SKELETON: to be written */
public class FullAlphaBeta extends UCT2 {
}
