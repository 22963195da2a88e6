// A seat's actions: per betting round its bets and raises (raises), calls and actions of any kind,
// per action code (401 fold .. 405 all-in), per round and code, and in all (total).
public final class SlotStats {
    /**
     * Ten entries each, so raw action codes 401-405 would index past the end; callers must map
     * them down first.
     */
    public int[] raises = new int[10];
    public int[] calls = new int[10];
    public int[] actionsByCode = new int[10];
    public int[] actionsByRound = new int[10];
    public int[][] actionsByRoundAndCode = new int[6][10];
    public int total;
}
