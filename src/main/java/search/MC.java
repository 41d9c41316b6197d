package search;

/* SKELETON: to be written */
public class MC extends UCT2 {
}
