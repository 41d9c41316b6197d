package search.pn;

import search.UCT2;

/* SKELETON: to be written */
public class PN extends UCT2 {
}
