package search;

/* SKELETON: to be written */
public class GRAVE2 extends UCT2 {
}
