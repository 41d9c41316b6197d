package search;

/* SKELETON: to be written */
public class MTDf extends UCT2 {
}
