/*
 * Loads per-type sprite data from "/sprite/<name>.bin" resources into static tables shared by
 * every instance, then animates and draws single sprites from those tables. readSprite fills four
 * parallel tables indexed by type: the part lists of each frame, eight box bytes per frame, and
 * sequences of frame/duration byte pairs with their entry counts. A type must be loaded before
 * create or setSequence uses it, because both read its sequence tables at once. advanceFrame and
 * cycleFrame step the frame index on a tick counter and refresh the cached box that the getters
 * and compute methods read, and paint draws each part relative to the camera.
 */
import java.io.DataInputStream;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class Sprite implements SpriteConfig
{

    /**
     * Any nonzero value stops advanceTimer from counting, so neither advanceFrame nor cycleFrame
     * moves to another frame while it is set.
     */
    private byte frozen = 0;

    public static void loadSprites(int levelIndex)
    {
        // The tables are allocated only on the first call, so types loaded earlier stay in place;
        // a type read again overwrites its own slot.
        if(frameData == null)
        {
            frameData = new short[spriteNames.length][][];
            frameMeta = new byte[spriteNames.length][];
            sequenceFrames = new byte[spriteNames.length][][];
            sequenceLengths = new short[spriteNames.length][];
        }
        // An exception from any type ends the loop, so the types after it in the level list are
        // not read.
        try
        {
            for(int i = 0; i < levelSpriteIndices[levelIndex].length; i++)
            {
                // The type already held in GameCanvas.loadingSpriteSet is skipped here.
                if(levelSpriteIndices[levelIndex][i] != GameCanvas.loadingSpriteSet)
                {
                    // Each file is opened into the shared GameCanvas.dataStream field, read and
                    // closed before the next one is opened.
                    GameCanvas.dataStream = new DataInputStream(Sprite.class.getResourceAsStream("/sprite/" + spriteNames[levelSpriteIndices[levelIndex][i]] + ".bin"));
                    readSprite(GameCanvas.dataStream, levelSpriteIndices[levelIndex][i]);
                    GameCanvas.dataStream.close();
                }
            }
        }
        catch(Exception exception)
        {
            exception.printStackTrace();
        }
    }

    public static void loadSprite(int spriteSet)
    {
        // Unlike loadSprites, this discards every type loaded before and keeps only spriteSet.
        frameData = new short[spriteNames.length][][];
        frameMeta = new byte[spriteNames.length][];
        sequenceFrames = new byte[spriteNames.length][][];
        sequenceLengths = new short[spriteNames.length][];
        try
        {
            // This stream is local rather than GameCanvas.dataStream; a failure is only printed,
            // and any slot of the freshly cleared tables not yet filled stays null.
            DataInputStream dataInputStream = new DataInputStream(Sprite.class.getResourceAsStream("/sprite/" + spriteNames[spriteSet] + ".bin"));
            readSprite(dataInputStream, spriteSet);
            dataInputStream.close();
        }
        catch(Exception exception)
        {
            exception.printStackTrace();
        }
    }

    /**
     * Sizes frames by sequence 0, and since startFrame is still 0 here, loadFrames also fills it
     * from sequence 0. The pivot of 0 is replaced by 2, 2 at once. Any exception, such as one from
     * a type whose tables are null, is swallowed, leaving only the fields set before it.
     */
    private Sprite(int spriteSet, int posX, int posY, byte layer)
    {
        try
        {
            frames = new int[sequenceLengths[spriteSet][0]];
            loadFrames(spriteSet, startFrame, frames);
            animating = true;
            visible = true;
            this.spriteSet = spriteSet;
            this.layer = layer;
            pivotX = 0;
            pivotY = 0;
            setPosition(posX, posY);
            setPivot(2, 2);
            updateVertices(this.spriteSet, flipX, flipY);
            return;
        }
        catch(Exception exception)
        {
            return;
        }
    }

    private void setPivot(int pivotX, int pivotY)
    {
        this.pivotX = pivotX;
        this.pivotY = pivotY;
    }

    /**
     * Swaps in place and returns the same array, so the assignments in updateVertices keep one
     * buffer.
     */
    private static short[] swap(short[] array, int index1, int index2)
    {
        short temp = array[index1];
        array[index1] = array[index2];
        array[index2] = temp;
        return array;
    }

    /**
     * Mode 1 reads the first box in vertices (entries 0 to 3 as x1, y1, x2, y2); every other mode
     * reads the second box (entries 4 to 7). The result is relative to posX.
     */
    public final int getLeft(int mode)
    {
        return vertices[mode != 1 ? 4 : 0];
    }

    /**
     * Math.abs keeps the width positive whichever corner comes first; x1 = -8 and x2 = 8 give 16.
     */
    public final int getBoxWidth(int mode)
    {
        return Math.abs(vertices[mode != 1 ? 6 : 2] - vertices[mode != 1 ? 4 : 0]);
    }

    public final int getTop(int mode)
    {
        return vertices[mode != 1 ? 5 : 1];
    }

    public final int getBoxHeight(int mode)
    {
        return Math.abs(vertices[mode != 1 ? 7 : 3] - vertices[mode != 1 ? 5 : 1]);
    }

    /**
     * Each compute method also stores its result in the field computed, replacing the previous
     * call's value.
     */
    public final int computeLeft(int mode)
    {
        return computed = posX + getLeft(mode);
    }

    public final int computeRight(int mode)
    {
        return computed = posX + getLeft(mode) + getBoxWidth(mode);
    }

    public final int computeTop(int mode)
    {
        return computed = posY + getTop(mode);
    }

    public final int computeBottom(int mode)
    {
        return computed = posY + getTop(mode) + getBoxHeight(mode);
    }

    private static void readSprite(DataInputStream dataInputStream, int spriteSet)
    {
        try
        {
            byte byte0 = dataInputStream.readByte();
            // The frame count is read as an unsigned byte: a stored 0xC8 reads as -56 and becomes
            // 200.
            int numFrames = byte0 >= 0 ? byte0 : byte0 + 256;
            frameMeta[spriteSet] = new byte[8 * numFrames];
            frameData[spriteSet] = new short[numFrames][];
            // A failure inside one frame is swallowed, and the loop goes on with the next frame
            // from wherever the stream stopped.
            for(int i = 0; i < numFrames; i++)
                try
                {
                    //parse frame
                    byte0 = dataInputStream.readByte();
                    // Each part takes four shorts (image index, transform bits, x offset, y
                    // offset, as paint reads them), so 3 parts read 12 shorts; the frame's eight
                    // box bytes then go to offset i * 8.
                    int numShorts = byte0 << 2;
                    int metaOffset = i << 3;
                    frameData[spriteSet][i] = new short[numShorts];
                    readShorts(dataInputStream, frameData[spriteSet][i], 0, numShorts);
                    readBytes(dataInputStream, frameMeta[spriteSet], metaOffset, 8);

                }
                catch(Exception exception)
                {
                }

            //parse sequences
            byte sequenceCount = dataInputStream.readByte();
            // Unlike the frame count, the sequence count and each sequence length are read as
            // signed bytes.
            sequenceFrames[spriteSet] = new byte[sequenceCount][];
            sequenceLengths[spriteSet] = new short[sequenceCount];
            for(int j = 0; j < sequenceCount; j++)
            {
                byte0 = dataInputStream.readByte();
                // Each entry is two bytes, frame index then duration, so a length of 5 reads 10
                // bytes; sequenceLengths keeps the entry count, not the byte count.
                int sequenceBytes = byte0 * 2;
                sequenceLengths[spriteSet][j] = byte0;
                sequenceFrames[spriteSet][j] = new byte[sequenceBytes];
                readBytes(dataInputStream, sequenceFrames[spriteSet][j], 0, sequenceBytes);

            }

        }
        catch(Exception exception)
        {
            exception.printStackTrace();
        }
    }

    /**
     * Copies each entry's frame index into frameIndices, which must hold at least the sequence's
     * length; negative bytes are made unsigned, so -2 becomes 254.
     */
    private void loadFrames(int spriteSet, int sequence, int frameIndices[])
    {
        int j = 0;
        do
        {
            if(j >= sequenceLengths[spriteSet][sequence])
                break;
            int k = getSequenceFrame(spriteSet, sequence, j);
            frameIndices[j] = k >= 0 ? k : k + 256;
            j++;
        } while(true);
    }

    /**
     * Returns length on success or -1 if the stream fails partway; values read before the failure
     * stay written.
     */
    private static int readShorts(DataInputStream dataInputStream, short array[], int offset, int length)
    {
        try
        {
            for(int i = 0; i < length; i++)
                array[offset + i] = dataInputStream.readShort();

            return length;
        }
        catch(Exception exception)
        {
            return -1;
        }
    }

    private static int readBytes(DataInputStream dataInputStream, byte array[], int offset, int length)
    {
        try
        {
            for(int i = 0; i < length; i++)
                array[offset + i] = dataInputStream.readByte();

            return length;
        }
        catch(Exception exception)
        {
            return -1;
        }
    }

    /**
     * Returns the signed frame byte at even position frame * 2, or -1 when sequence or frame is
     * out of range.
     */
    private static int getSequenceFrame(int spriteSet, int sequence, int frame)
    {
        if(sequence >= 0 && sequence < sequenceFrames[spriteSet].length)
        {
            if(frame >= 0 && frame < sequenceLengths[spriteSet][sequence])
                return sequenceFrames[spriteSet][sequence][frame * 2];
            else
                return -1;
        } else
        {
            return -1;
        }
    }

    /**
     * Loads the current frame's eight box bytes, sign-extended, then mirrors them. A horizontal
     * flip negates the x entries and swaps each box's two x values so the smaller stays first: x1
     * = -5, x2 = 10 become 5, -10 and then -10, 5. A vertical flip does the same to the y entries.
     */
    private final void updateVertices(int spriteSet, boolean flipX, boolean flipY)
    {
        for(int j = 0; j < 8; j++)
            vertices[j] = frameMeta[spriteSet][frames[frameIndex] * 8 + j];

        if(flipX)
        {
            for(int k = 0; k < 8; k += 2)
                vertices[k] = (short)(vertices[k] * -1);

            vertices = swap(vertices, 0, 2);
            vertices = swap(vertices, 4, 6);
        }
        if(flipY)
        {
            for(int l = 1; l < 8; l += 2)
                vertices[l] = (short)(vertices[l] * -1);

            vertices = swap(vertices, 1, 3);
            vertices = swap(vertices, 5, 7);
        }
    }

    public final void setPosition(int posX, int posY)
    {
        this.posX = posX;
        this.posY = posY;
    }

    /**
     * The parameters shadow the deltaX and deltaY fields; an axis whose lock flag is set stays
     * unchanged.
     */
    public final void translate(int deltaX, int deltaY)
    {
        if(!lockX)
            posX += deltaX;
        if(!lockY)
            posY += deltaY;
    }

    /**
     * Steps by the stored deltaX and deltaY fields, with the same per-axis locks as translate.
     */
    public final void move()
    {
        if(!lockX)
            posX += deltaX;
        if(!lockY)
            posY += deltaY;
    }

    /**
     * Mode 1 toggles flipX and sets flipState to 1 or 0 to match; mode 2 toggles flipY; other
     * values do nothing. The cached box changes only when updateVertices next runs from
     * setSequence, advanceFrame or cycleFrame.
     */
    public final void toggleFlip(int mode)
    {
        switch(mode)
        {
        default:
            break;

        case 1: 
            flipX = !flipX;
            flipState = flipX ? (byte)1 : 0;
            break;
        case 2: 
            flipY = !flipY;
            break;
        }
    }

    public final void paint(Graphics graphics)
    {
        try
        {
            short parts[] = frameData[spriteSet][frames[frameIndex]];
            for(int i = 0; i < parts.length; i += 4)
            {
                int transform = parts[i + 1];
                if(visible)
                {
                    int drawX = posX - GameConfig.cameraX;
                    int drawY = posY - GameConfig.cameraY;
                    int imageWidth = GameCanvas.spriteFrames[spriteSet][parts[i]].getWidth();
                    int imageHeight = GameCanvas.spriteFrames[spriteSet][parts[i]].getHeight();
                    // A flipped axis mirrors the part's offset and toggles that axis's transform
                    // bit. Example: posX 100, cameraX 40, x offset 6, width 16 and stored
                    // transform 0 give drawX 54 and transform 1; the check below subtracts the
                    // width, so the image covers 38 to 54, the mirror of 66 to 82 around 60.
                    if(flipX)
                    {
                        drawX -= parts[i + 2];
                        transform ^= 1;
                    } else
                    {
                        drawX += parts[i + 2];
                    }
                    if(flipY)
                    {
                        drawY -= parts[i + 3];
                        transform ^= 2;
                    } else
                    {
                        drawY += parts[i + 3];
                    }
                    // With bit 4 set the image is drawn turned a quarter, so the anchor shifts use
                    // imageHeight across and imageWidth down; otherwise a mirrored axis moves the
                    // anchor back by the image's own size.
                    if((transform & 4) != 0)
                    {
                        if((transform & 1) == 0)
                            drawX -= imageHeight;
                        if((transform & 2) != 0)
                            drawY -= imageWidth;
                    } else
                    {
                        if((transform & 1) != 0)
                            drawX -= imageWidth;
                        if((transform & 2) != 0)
                            drawY -= imageHeight;
                    }
                    // map the stored flip bits to drawRegion transform values
                    switch(transform)
                    {
                    // In MIDP terms, bit 1 alone becomes 2 (TRANS_MIRROR), bit 2 alone becomes 1
                    // (TRANS_MIRROR_ROT180, a vertical mirror), and both become 3 (TRANS_ROT180).
                    default:
                        break;

                    case 0:
                        transform = 0;
                        break;

                    case 1:
                        transform = 2;
                        break;

                    case 2:
                        transform = 1;
                        break;

                    case 3:
                        transform = 3;
                        break;

                    case 4:
                        transform = 5;
                        break;

                    case 5:
                        transform = 4;
                        break;

                    case 6:
                        transform = 7;
                        break;

                    case 7:
                        transform = 6;
                        break;
                    }
                    // The clip box is centred horizontally on boundsX with its bottom edge at
                    // boundsY, shifted by the camera; afterwards the clip returns to the
                    // full-screen rectangle.
                    if(clipEnabled)
                        graphics.setClip(boundsX - (boundsWidth >> 1) - GameConfig.cameraX, boundsY - boundsHeight - GameConfig.cameraY, boundsWidth, boundsHeight);
                    graphics.drawRegion(GameCanvas.spriteFrames[spriteSet][parts[i]], 0, 0, imageWidth, imageHeight, transform, drawX, drawY, Graphics.TOP | Graphics.LEFT);
                    if(clipEnabled)
                        graphics.setClip(clipX, clipY, clipWidth, clipHeight);
                }
            }

        }
        catch(Exception exception)
        {
            exception.printStackTrace();
            // Prints the number of type slots in the frame table after the trace.
            System.out.println("PIC_DETAIL_INFO.length: " + frameData.length);
        }
    }

    /**
     * Returns true once the count exceeds frameDuration and resets it, so a duration of 2 fires on
     * every third call and 0 on every call.
     */
    private boolean advanceTimer(int frameDuration)
    {
        if(frozen == 0)
        {
            frameTicks++;
            if(frameTicks > frameDuration)
            {
                frameTicks = 0;
                return true;
            }
        }
        return false;
    }

    /**
     * frame must be a valid entry of the new sequence, since updateVertices reads frames[frame] at
     * once; it is also kept in startFrame.
     */
    public final void setSequence(int sequence, int frame)
    {
        frames = new int[sequenceLengths[spriteSet][sequence]];
        loadFrames(spriteSet, sequence, frames);
        startFrame = frame;
        this.sequence = sequence;
        frameIndex = frame;
        updateVertices(spriteSet, flipX, flipY);
    }

    /**
     * Plays the sequence once: the index stops on the last frame, and each later timer tick there
     * returns true. With 3 frames it goes 0, 1, 2, and the first true comes on the tick after
     * reaching 2.
     */
    public final boolean advanceFrame()
    {
        boolean sequenceEnd = false;
        if(animating)
        {
            if(advanceTimer(getFrameDuration(sequence, frameIndex)))
            {
                if(frameIndex >= frames.length - 1)
                {
                    frameIndex = frames.length - 1;
                    sequenceEnd = true;
                } else
                {
                    frameIndex++;
                }
            }
        }
        updateVertices(spriteSet, flipX, flipY);
        return sequenceEnd;
    }

    /**
     * After the last frame the index wraps to 0, so no end is reported.
     */
    public final void cycleFrame()
    {
        if(animating && advanceTimer(getFrameDuration(sequence, frameIndex)))
        {
            frameIndex++;
            if(frameIndex >= frames.length)
                frameIndex = 0;
        }
        updateVertices(spriteSet, flipX, flipY);
    }

    /**
     * Reads the duration byte that follows each frame index, at odd position 1 + 2 * frame, from
     * the sprite's own type.
     */
    private int getFrameDuration(int sequence, int frame)
    {
        return sequenceFrames[spriteSet][sequence][1 + (frame << 1)];
    }

    public static final Sprite create(int spriteSet, int posX, int posY, byte layer)
    {
        return new Sprite(spriteSet, posX, posY, layer);
    }

    /**
     * Inserts delta null slots at index when delta is positive, or removes -delta elements from
     * index when it is negative. Example: length 5, index 2, delta 2 gives length 7 with slots 2
     * and 3 null; delta -1 gives length 4 holding old elements 0, 1, 3, 4.
     */
    public static final Sprite[] resizeSpriteArray(Sprite source[], int index, int delta)
    {
        Sprite destination[] = new Sprite[source.length + delta];
        System.arraycopy(source, 0, destination, 0, index);
        if(delta > 0)
            System.arraycopy(source, index, destination, index + delta, source.length - index);
        else
            System.arraycopy(source, index - delta, destination, index, source.length + delta - index);
        return destination;
    }

    /**
     * Full-screen clip that paint restores after drawing a clipped sprite.
     */
    public static final int clipX = GameCanvas.screenLeft;
    public static final int clipY = GameCanvas.screenTop;
    public static final int clipWidth = GameCanvas.CANVAS_W;
    public static final int clipHeight = GameCanvas.CANVAS_H;
    public int frameIndex;
    public int frameTicks;
    public byte layer;
    public short boundsX;
    public short boundsY;
    public short boundsWidth;
    public short boundsHeight;
    public boolean clipEnabled;
    public int posX;
    public int posY;
    public int pivotX;
    public int pivotY;
    /**
     * Holds the last value returned by any compute method.
     */
    public int computed;
    public boolean animating;
    public boolean visible;
    public int tag;
    public int auxValue;
    public int spriteSet;
    public int sequence;
    public boolean flipX;
    public boolean flipY;
    public byte flipState;
    /**
     * Unsigned frame numbers of the current sequence, indexed by frameIndex.
     */
    public int frames[];
    public int startFrame;
    public short extraData[];
    public boolean locked;
    public Sprite linked;
    /**
     * Two boxes of the current frame, rebuilt from frameMeta with flips applied by updateVertices.
     */
    private short vertices[] = new short[8];
    /**
     * Static tables indexed by type first: parts per frame here, eight box bytes per frame in
     * frameMeta, frame/duration pairs in sequenceFrames and entry counts in sequenceLengths.
     */
    public static short frameData[][][];
    public static byte frameMeta[][];
    public static byte sequenceFrames[][][];
    public static short sequenceLengths[][];
    private boolean lockX;
    private boolean lockY;
    /**
     * Per-call step that move adds to posX and posY.
     */
    public int deltaX;
    public int deltaY;

}
