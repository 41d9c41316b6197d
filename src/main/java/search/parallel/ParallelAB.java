package search.parallel;

import search.UCT2;

/* SKELETON: to be written */
public class ParallelAB extends UCT2 {
}
