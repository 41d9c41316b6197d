package search;

/* SKELETON: to be written */
public class MobileAlphaBeta extends UCT2 {
}
