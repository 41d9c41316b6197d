package search;

/* SKELETON: to be written */
public class ChessAlphaBeta extends UCT2 {
}
