package search;

/* SKELETON: to be written */
public class LGM extends UCT2 {
}
