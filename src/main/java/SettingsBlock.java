// The deal's shape: hole cards per seat (rowCount), betting rounds (maxFrames), seats at most (maxSteps).
public final class SettingsBlock {
    public int rowCount;
    public int colCount;
    public int maxFrames;
    public int maxSteps;
}
