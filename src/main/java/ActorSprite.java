/*
 * Animated game sprite that keeps per-kind frame tables and a set of public state flags. The
 * constructor adds each instance to the shared allSprites list, then picks frame arrays and a
 * starting sequence by kind. setState later swaps the sequence for a given state number and then
 * clears the transient flags and counters. clearStates resets a separate group of flags and is
 * used only by states 3 and 4. getSprite looks a sprite up by its position in the creation order.
 */
import java.util.Vector;

import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.Sprite;

public final class ActorSprite extends Sprite
{
    /**
     * clearStates resets animating, facingLeft, hidden, dead and hit; setState's common tail
     * resets shooting through dying, so the two groups do not overlap.
     */
    public boolean animating, facingLeft, hidden, dead, hit, shooting, jumping, falling, stunned, attacking, dying;

    /**
     * kind picks the frame tables in the constructor; setState resets timer to 0 but leaves score
     * and health as they are.
     */
    public int kind, score, health, timer;

    /**
     * Each kind fills only some of these tables and leaves the rest null; setState passes
     * runFrames, idleFrames or frames to setFrameSequence, where MIDP treats null as the default
     * sequence.
     */
    public int[] idleFrames, walkFrames, runFrames, attackFrames, frames, turnFrames, deathFrames, hurtFrames, jumpFrames, fallFrames, bounceFrames;

    /**
     * counter, delay and collected are reset by setState (to 0, 0 and false) whatever state is
     * requested.
     */
    public int counter;
    public boolean paused, collected;
    public int delay;
    /**
     * Every constructor call appends here, so an index into this list is the creation order; the
     * capacity of 50 is only the initial size and grows as needed.
     */
    public static Vector allSprites = new Vector(50);

   /**
    * Each kind picks frame indices that must exist on the sheet, which is cut into frameWidth by
    * frameHeight cells. Kinds 12 and 18 set no frame sequence, so they keep the default sequence
    * until setState or the caller sets one.
    */
   public ActorSprite(Image sheet, int frameWidth, int frameHeight, int kind)
    {
        // Sprite must be constructed first; the frame cells are cut from the sheet before any
        // sequence that refers to them is set.
        super(sheet, frameWidth, frameHeight);
        this.kind = kind;

        // The sprite is registered before its frames are chosen, including kinds that match no
        // branch below; those keep the default sequence, null tables and animating false.
        allSprites.addElement(this);
        collected = false;
        if (kind == 1)
        {
            attackFrames = new int[] {8, 9, 10, 11, 12, 13, 14, 15};
            runFrames = new int[] {16, 17, 18, 19, 20, 21, 22, 23};
            walkFrames = new int[] {24, 25, 26, 27, 28, 29, 30, 31};
            // Frame 32 is shown alone, so a kind 1 sheet needs at least 33 cells.
            setFrameSequence(new int[] {32});
            animating = true;
        }

        if (kind == 2)
        {
            // Repeated indices hold a frame for several ticks: frames 0, 1 and 2 last five entries
            // each, 0 then lasts four and 3 lasts four, 28 entries in all.
            frames = new int[] {0, 0, 0, 0, 0, 1, 1, 1, 1, 1, 0, 0, 0, 0, 0, 2, 2, 2, 2, 2, 0, 0, 0, 0, 3, 3, 3, 3};
            setFrameSequence(frames);
            setFrame(0);
            animating = true;
        }
        if (kind == 3)
        {
            runFrames = new int[] {4, 5, 5, 6, 7, 7};
            walkFrames = new int[] {0, 1, 1, 2, 3, 3};
            frames = new int[] {8, 8, 8, 9, 10, 11, 12, 12, 12, 13, 13, 13};
            fallFrames = new int[] {14, 15};
            deathFrames = new int[] {16, 17, 18};
            setFrameSequence(runFrames);
            // Kind 3 starts running with hit already set; setState(3) rebuilds this same start
            // after clearStates.
            hit = true;
            setFrame(0);
            animating = true;
        }

        if (kind == 4)
        {
            idleFrames = new int[] {0, 1, 2, 3};
            attackFrames = new int[] {4, 5, 6, 7};
            frames = new int[] {8, 8, 9, 9, 10, 10, 11, 12};
            fallFrames = new int[] {13, 14};
            deathFrames = new int[] {15, 16, 17};
            // Kind 4 starts idle facing left, matching what setState(4) restores.
            facingLeft = true;
            setFrameSequence(idleFrames);
            setFrame(0);
            animating = true;
        }

        if (kind == 5)
        {
            frames = new int[] {0, 1, 2, 3, 4, 5, 6, 7};
            deathFrames = new int[] {8, 9, 10};
            hurtFrames = new int[] {11, 12};
            setFrameSequence(frames);
            setFrame(0);
            animating = true;
        }
        if (kind == 6)
        {
            frames = new int[] {0, 1, 2};
            fallFrames = new int[] {3, 4};
            jumpFrames = new int[] {5};
            bounceFrames = new int[] {7, 8};
            deathFrames = new int[] {9, 10, 11};
            // frames is stored, but no sequence is set, so setFrame(0) applies to the default
            // sequence until setState(6) installs frames.
            setFrame(0);
            animating = true;
        }
        if (kind == 7)
        {
            fallFrames = new int[] {0, 1, 2, 3, 4};
            bounceFrames = new int[] {8, 9, 10, 11, 12};
            deathFrames = new int[] {5, 6, 7};
            hurtFrames = new int[] {6, 7};
            // Kind 7 starts on frame 0 alone; setState(7) restores the same single-frame sequence.
            setFrameSequence(new int[] {0});
            animating = true;
        }
        if (kind == 8)
        {
            frames = new int[] {0, 1, 2, 3};
            deathFrames = new int[] {4, 5, 6};
            setFrameSequence(frames);
            setFrame(0);
            animating = true;
        }
        if (kind == 9)
        {
            frames = new int[] {1, 2};
            // The fall alternates frames 5 and 6 six times (12 entries) before ending on 3 and 4.
            fallFrames = new int[] {5, 6, 5, 6, 5, 6, 5, 6, 5, 6, 5, 6, 3, 4};
            deathFrames = new int[] { 5};
            setFrameSequence(frames);
            setFrame(0);
            animating = true;
        }
        if (kind == 10)
        {
            frames = new int[] { 0, 1, 2};
            deathFrames = new int[] { 3, 4, 5};
            jumpFrames = new int[] {6};
            hurtFrames = new int[] {7, 8, 9, 10, 11};
            setFrameSequence(frames);
            setFrame(0);
            animating = true;
        }
        if (kind == 11)
        {
            frames = new int[] {0, 1};
            fallFrames = new int[] {3, 4};
            deathFrames = new int[] {5, 6, 7};
            animating = true;
            setFrameSequence(frames);
            setFrame(0);
        }
        if (kind == 12)
        {
            idleFrames = new int[] {11, 12, 13, 14};
            attackFrames = new int[] {0, 1, 2, 3, 4};
            runFrames = new int[] {5, 6, 7};
            walkFrames = new int[] {8, 9, 10};
            animating = true;
        }

        if (kind == 13)
        {
            frames = new int[] {2, 3, 4, 5};
            idleFrames = new int[] {17, 18, 19, 20};
            attackFrames = new int[] {6, 7, 8, 9, 10};
            runFrames = new int[] {11, 12, 13};
            walkFrames = new int[] {14, 15, 16};
            setFrameSequence(frames);
            // Kind 13 installs its sequence but starts with animating false; setState(13) restores
            // that same paused start.
            animating = false;
        }
        // Kinds 14 to 16 share one layout and leave animating false.
        if (kind == 14 || kind == 15 || kind == 16)
        {
            frames = new int[] {0, 1, 2};
            deathFrames = new int[] {3, 4, 5};
            setFrameSequence(frames);
        }
        if(kind == 17)
        {
            fallFrames = new int[]
            {
                0, 1
            };
            frames = new int[]
            {
                2, 3, 4
            };
            deathFrames = new int[]
            {
                5, 6, 7
            };
            setFrameSequence(frames);
        }
        if(kind == 18)
        {
            runFrames = new int[]
            {
                2, 3
            };
            walkFrames = new int[]
            {
                0, 1
            };
            fallFrames = new int[]
            {
                4, 5, 6, 7, 8, 9
            };
            animating = true;
        }
    }
    /**
     * Each state number re-applies the starting setup of the kind with the same number. Numbers
     * with no branch, such as 2 or 14 to 18, only run the common reset at the end. The resets
     * after the branches run last, so no branch can leave a transient flag or counter set.
     */
    public final void setState(int state)
    {
        if (state == 1)
        {
            // State 1 uses the literal frame 32 rather than a stored table.
            setFrameSequence(new int[] {32});
            animating = true;
        }
        if (state == 3)
        {
            // clearStates runs before hit is set, so hit ends true while hidden and dead end
            // false.
            clearStates();
            setFrameSequence(runFrames);
            hit = true;
            setFrame(0);
            animating = true;
        }
        if (state == 4)
        {
            clearStates();
            facingLeft = true;
            setFrameSequence(idleFrames);
            setFrame(0);
            animating = true;
        }

        if (state == 5)
        {
            // States 5, 6 and 8 to 11 all replay frames from its first entry.
            setFrameSequence(frames);
            setFrame(0);
            animating = true;
        }
        if (state == 6)
        {
            setFrameSequence(frames);
            setFrame(0);
            animating = true;
        }
        if (state == 7)
        {
            setFrameSequence(new int[] {0});
            animating = true;
        }

        if (state == 8)
        {
            setFrameSequence(frames);
            setFrame(0);
            animating = true;
        }

        if (state == 9)
        {
            setFrameSequence(frames);
            setFrame(0);
            animating = true;
        }
        if (state == 10)
        {
            setFrameSequence(frames);
            setFrame(0);
            animating = true;
        }
        if (state == 11)
        {
            animating = true;
            setFrameSequence(frames);
            setFrame(0);
        }

        if (state == 12)
        {
            // State 12 only turns animation on and leaves the current sequence in place.
            animating = true;
        }
        if (state == 13)
        {
            // setFrameSequence already moves to index 0, and animating false holds the sprite on
            // that first frame.
            setFrameSequence(frames);
            animating = false;
        }
        // This shared tail runs for every state value, including values with no branch above.
        shooting = false;
        jumping = false ;
        falling = false;
        stunned = false;
        attacking = false;
        dying = false;
        delay = 0;
        timer = 0;
        counter = 0;
        paused = false;
        collected = false;
    }
    public final void clearStates()
    {
        animating = false;
        facingLeft = false;
        hidden = false;
        dead = false;
        hit = false;
    }
    public static ActorSprite getSprite(int i)
    {
        return (ActorSprite)allSprites.elementAt(i);
    }
   
}
