package search;

/* SKELETON: to be written */
public class GRAVE extends UCT2 {
}
