package search;

/* SKELETON: to be written */
public class ExternalSearchWrapperV1 extends UCT2 {
}
