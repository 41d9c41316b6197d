/*
 * Lists the ways a move can be picked from parallel searches, an endgame book or the domain alone.
 * Each constant carries the index of the search it draws on and a label. Its doesStrategyApply
 * decides whether it can give a move, using the domain, the searches, the futures of each search's
 * recommended action string, the book and the book index eIdx. bestMoveIndex, stats and getRoot
 * then supply the move, supporting figures and a root node. Their defaults read the search and
 * future at searchIndex, while ONLY_MOVE, ENDGAME and RANDOM override all three.
 */
package search.hybrid;

import static search.hybrid.Constants.AB_IDX;
import static search.hybrid.Constants.GUCT_IDX;

import aiai.core.domain.Domain;
import aiai.core.domain.DomainUtils;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.Future;
import java.util.concurrent.ThreadLocalRandom;

import search.Search;
import search.book.Book;
import search.node.AlphaBetaNode;
import search.node.Node;
import search.node.SimpleNode;
import search.node.SolvingNode;

public enum NodeStrategy
{

    ONLY_MOVE(GUCT_IDX,"Only Move") {

        @Override
        public boolean doesStrategyApply(
                                         final Domain dom,
                                         Search[] searches,
                                         List<Future<String>> results,
                                         Book endings,
                                         int eIdx
                                         ) {
            // With exactly one legal action the answer is index 0, so no search result needs to be
            // waited on.
            if (dom.numActions()==1)
            {
                return true;
            }
            return false;
        }

        @Override
        public int bestMoveIndex(
                                 final Domain dom,
                                 Search[] searches,
                                 List<Future<String>> results,
                                 Book endings,
                                 int eIdx
                                 ) {
            return 0;
        }

        @Override
        public Map<String,Object> stats(
                                        final Domain dom,
                                        Search[] searches,
                                        List<Future<String>> results,
                                        Book endings,
                                        int eIdx
                                        ) {
            // These are fixed placeholder figures of one iteration and zero time, because this
            // strategy reads no search.
            Map<String,Object> s = new HashMap<>();
            s.put("Iterations", 1);
            s.put("Seconds",0.0);
            s.put("Its/sec", 0);
            return s;
        }

        @Override
        public Node getRoot(Domain newDomain,
                            Search[] searches,
                            List<Future<String>> results,
                            Book endings,
                            int endgameMove) // Simple root
        {
            // Builds a fresh root from the domain's owner and action count instead of returning a
            // search's tree.
            return new SimpleNode(newDomain.getOwner(),null,0,newDomain.numActions());
        }

    },
    /**
     * Applies when the GUCT search is valid and its recommended action maps to a legal index. That
     * child of its SolvingNode root must also report isKnown.
     */
    SOLVED_GUCT(GUCT_IDX,"GUCT(solved)")
    {

        @Override
        public boolean doesStrategyApply(
                                         final Domain dom,
                                         Search[] searches,
                                         List<Future<String>> results,
                                         Book endings,
                                         int eIdx
                                         ) throws InterruptedException, ExecutionException, Exception {
            // An invalid search is rejected before its future is read, so that case never blocks
            // on get.
            if (!searches[GUCT_IDX].isSearchValid())
            {
                return false;
            }
            // Future.get blocks until the GUCT task has produced its action string.
            String recommendedAction = results.get(GUCT_IDX).get();
            int gIdx = DomainUtils.actionIndex(dom, recommendedAction);
            // Only an index in [0, numActions) is used; any other value means no usable
            // recommendation, so the strategy does not apply.
            if (gIdx>=0&&gIdx<dom.numActions())
            {
                Node root = searches[GUCT_IDX].rootNode();
                if (root!=null&&root instanceof SolvingNode)
                {
                    Node gBest = root.nthChild(gIdx);
                    if (gBest!=null&&gBest instanceof SolvingNode)
                    {
                        // Only the child at the recommended index is tested, not any other child
                        // of the root.
                        return ((SolvingNode)gBest).isKnown();
                    }

                    return false;
                }
                return false;
            }
            return false;
        }

    },
    /**
     * Applies when an AB search exists, the domain is heuristic and the search is valid. The
     * recommended child's alpha-beta value must also exceed WIN_THRESHOLD.
     */
    SOLVED_AB_WIN(AB_IDX,"AB(solved,win)")
    {

        @Override
        public boolean doesStrategyApply(
                                         final Domain dom,
                                         Search[] searches,
                                         List<Future<String>> results,
                                         Book endings,
                                         int eIdx
                                         ) throws InterruptedException, ExecutionException, Exception {
            // The AB slot can be null, unlike the GUCT slot, which the code reads without this
            // check, so it is tested before any call on it.
            if (searches[AB_IDX]==null)
            {
                return false;
            } 
            if (!dom.isHeuristic())
            {
                return false;
            }
            if (!searches[AB_IDX].isSearchValid())
            {
                return false;
            }
            // Blocks until the AB task has finished and returned its recommended action.
            String recommendedAction = results.get(AB_IDX).get();
            int abIdx = DomainUtils.actionIndex(dom, recommendedAction);
            if (abIdx>=0&&abIdx<dom.numActions())
            {
                Node root = searches[AB_IDX].rootNode();
                // The score is only read when both the root and the chosen child are
                // AlphaBetaNodes. Any other node type makes the strategy not apply.
                if (root!=null&&root instanceof AlphaBetaNode)
                {
                    Node abBest = root.nthChild(abIdx);
                    if (abBest!=null&&abBest instanceof AlphaBetaNode)
                    {
                        // very high/low score will do 
                        int score = ((AlphaBetaNode)abBest).value;
                        // Only scores above WIN_THRESHOLD count as a proven win. Anything at or
                        // below is treated as unsolved.
                        if (score>Search.WIN_THRESHOLD)
                        {
                            return true;
                        }
                        return false;
                    }
                    return false;
                }
                return false;
            }
            return false;
        }

    },
    /**
     * Runs the same checks as SOLVED_AB_WIN but succeeds when the recommended child's value is
     * below LOSS_THRESHOLD. The move still comes from the AB result through the default
     * bestMoveIndex.
     */
    SOLVED_AB_LOSS(AB_IDX,"AB(solved,loss)")
    {

        @Override
        public boolean doesStrategyApply(
                                         final Domain dom,
                                         Search[] searches,
                                         List<Future<String>> results,
                                         Book endings,
                                         int eIdx
                                         ) throws InterruptedException, ExecutionException, Exception {
            if (searches[AB_IDX]==null)
            {
                return false;
            }
            if (!dom.isHeuristic())
            {
                return false;
            }
            if (!searches[AB_IDX].isSearchValid())
            {
                return false;
            }
            String recommendedAction = results.get(AB_IDX).get();
            int abIdx = DomainUtils.actionIndex(dom, recommendedAction);
            if (abIdx>=0&&abIdx<dom.numActions())
            {
                Node root = searches[AB_IDX].rootNode();
                if (root!=null&&root instanceof AlphaBetaNode)
                {
                    Node abBest = root.nthChild(abIdx);
                    if (abBest!=null&&abBest instanceof AlphaBetaNode)
                    {
                        int score = ((AlphaBetaNode)abBest).value;
                        // Mirror of the win test: only scores below LOSS_THRESHOLD count as a proven
                        // loss.
                        if (score<Search.LOSS_THRESHOLD)
                        {
                            return true;
                        }
                        return false;
                    }
                    return false;
                }
                return false;
            }
            return false;
        }

    },
    /**
     * Applies when eIdx is an index in [0, numActions). For example, with 5 actions eIdx 3
     * applies, while -1 or 5 does not.
     */
    ENDGAME(GUCT_IDX,"Endgame library") {

        @Override
        public boolean doesStrategyApply(
                                         final Domain dom,
                                         Search[] searches,
                                         List<Future<String>> results,
                                         Book endings,
                                         int eIdx) {
            if (eIdx>=0&&eIdx<dom.numActions())
            {
                return true;
            }
            return false;
        }

        @Override
        public int bestMoveIndex(final Domain dom,
                                 Search[] searches,
                                 List<Future<String>> results,
                                 Book endings,
                                 int eIdx) {
            // Returns the book's index directly, without waiting on any search future.
            return eIdx;
        }

        @Override
        public Map<String,Object> stats(final Domain dom, 
                                        Search[] searches,
                                        List<Future<String>> results,
                                        Book endings,
                                        int eIdx) {
            // The figures come from the endgame book for this move rather than from a search.
            return endings.stats(dom,eIdx);
        }

        @Override
        public Node getRoot(Domain newDomain,
                            Search[] searches,
                            List<Future<String>> results,
                            Book endings,
                            int endgameMove) // Simple root
        {
            return new SimpleNode(newDomain.getOwner(),null,0,newDomain.numActions());
        }
    },
    /**
     * Applies whenever an AB search exists, the domain is heuristic and the search is valid.
     * Unlike the solved variants, it ignores the score.
     */
    AB(AB_IDX,"AB")
    {
        @Override
        public boolean doesStrategyApply(
                                         final Domain dom,
                                         Search[] searches,
                                         List<Future<String>> results,
                                         Book endings,
                                         int eIdx) {
            if (searches[AB_IDX]==null)
            {
                return false;
            } 
            if (!dom.isHeuristic())
            {
                return false;
            }
            if (!searches[AB_IDX].isSearchValid())
            {
                return false;
            }
            return true;
        }
    },
    /**
     * Only checks that the GUCT search is valid. Its move, stats and root come from the defaults,
     * which read GUCT_IDX.
     */
    GUCT(GUCT_IDX,"GUCT")
    {
        @Override
        public boolean doesStrategyApply(
                                         final Domain dom,
                                         Search[] searches,
                                         List<Future<String>> results,
                                         Book endings,
                                         int eIdx) {
            if (!searches[GUCT_IDX].isSearchValid())
            {
                return false;
            }
            return true;
        }
    }, 
    /**
     * Always applies, whatever state the searches are in.
     */
    RANDOM(GUCT_IDX,"Random")
    {
        @Override
        public boolean doesStrategyApply(
                                         final Domain dom,
                                         Search[] searches,
                                         List<Future<String>> results,
                                         Book endings,
                                         int eIdx) {
            return true;
        }

        @Override
        public int bestMoveIndex(final Domain newDomain, 
                Search[] searches,
                List<Future<String>> results,
                Book endings,
                int eIdx) {
            // Picks uniformly over [0, numActions). nextInt throws IllegalArgumentException when
            // the domain has no actions.
            return ThreadLocalRandom.current().nextInt(newDomain.numActions());
        }

        @Override
        public Map<String, Object> stats(final Domain newDomain,
                                        Search[] searches,
                                        List<Future<String>> results, 
                                        Book endings,
                                        int eIdx) {
            Map<String,Object> s = new HashMap<>();
            s.put("Iterations", 1);
            s.put("Seconds",0.0);
            s.put("Its/sec", 0);
            return s;
        }

        @Override
        public Node getRoot(Domain newDomain,
                            Search[] searches,
                            List<Future<String>> results,
                            Book endings,
                            int endgameMove) // Simple root
        {
            return new SimpleNode(newDomain.getOwner(),null,0,newDomain.numActions());
        }

    }
    ;

    /**
     * Selects the slot in searches and results that the default methods read, either GUCT_IDX (0)
     * or AB_IDX (1).
     */
    private final int searchIndex;
    /**
     * Short label for the strategy, returned by justification().
     */
    private final String justification;

    NodeStrategy(int searchIndex, String justification)
    {
        this.searchIndex = searchIndex;
        this.justification = justification;
    }

    public Node getRoot(Domain newDomain,
            Search[] searches,
            List<Future<String>> results,
            Book endings,
            int endgameMove)
    {
        // Hands back the selected search's own tree. ONLY_MOVE, ENDGAME and RANDOM override this
        // with a fresh SimpleNode.
        return searches[searchIndex].rootNode();
    }

    String justification()
    {
        return justification;
    }

    public int bestMoveIndex(
                             final Domain dom,
                             Search[] searches,
                             List<Future<String>> results,
                             Book endings,
                             int eIdx
                             ) throws InterruptedException, ExecutionException {
        // Blocks until the search at searchIndex has finished, then maps its action string to an
        // index. For example, AB and both solved-AB strategies read results.get(1).
        // InterruptedException and ExecutionException from get propagate to the caller.
        Future<String> future = results.get(searchIndex);
        return DomainUtils.actionIndex(dom,future.get());
    }

    /**
     * @param dom
     * @param searches
     * @param results
     * @param endings
     * @param eIdx
     * @return Whether this strategy could be used to return a move
     * @throws Exception 
     */
    public abstract boolean doesStrategyApply(
                                              final Domain dom,
                                              Search[] searches,
                                              List<Future<String>> results,
                                              Book endings,
                                              int eIdx
                                              ) throws InterruptedException, ExecutionException, Exception;

    /**
     * @param dom
     * @param searches
     * @param results
     * @param endings
     * @param eIdx
     * @return Map containing stats backing this strategy
     */
    public Map<String,Object> stats(
                                    final Domain dom,
                                    Search[] searches,
                                    List<Future<String>> results,
                                    Book endings,
                                    int eIdx
                                    )
    {
        // Delegates to the search at searchIndex. The strategies that read no search override this
        // method.
        return searches[searchIndex].stats();
    }

}
