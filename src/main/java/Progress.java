/**
 * What the prompts offer next: DialogPainter picks its texts from these, and GameScreen's
 * notifySent picks the item a purchase grants.
 */
public final class Progress
{
    /**
     * All three start false. With perfumeUsed and beltFound false, prompt 4 grants the bag;
     * hasBomb belongs to prompt 3.
     */
    public boolean hasBomb;
    public boolean perfumeUsed;
    public boolean beltFound;
}
