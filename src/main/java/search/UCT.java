package search;

/* SKELETON: to be written */
public class UCT extends UCT2 {
}
