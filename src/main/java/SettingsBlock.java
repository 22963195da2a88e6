// The deal's shape: hole cards per seat (holeCardCount), betting rounds (maxFrames), seats at most (maxSteps).
public final class SettingsBlock {
    /**
     * All four default to zero until set; nothing here checks their ranges.
     */
    public int holeCardCount;
    public int colCount;
    public int maxFrames;
    public int maxSteps;
}
