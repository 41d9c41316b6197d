package search;

/* SKELETON: to be written */
public class Minimax extends UCT2 {
}
