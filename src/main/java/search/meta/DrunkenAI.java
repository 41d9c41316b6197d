package search.meta;

import search.UCT2;

/* SKELETON: to be written */
public class DrunkenAI extends UCT2 {
}
