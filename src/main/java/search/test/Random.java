package search.test;

import search.UCT2;

/* SKELETON: to be written */
public class Random extends UCT2 {
}
