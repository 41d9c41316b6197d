package search;

/* SKELETON: to be written */
public class UCB extends UCT2 {
}
