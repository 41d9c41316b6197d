package search;

/* SKELETON: to be written */
public class Hybrid extends UCT2 {
}
