/*
 * Parses a packed animation description from a byte array in one fixed order: rectangle groups,
 * then frames built from indexed parts with an optional box and a required box, then a frame
 * origin and the frame sequences. DataInputStream reads every count and field big-endian, so the
 * byte layout must match this read order exactly. Any exception is printed and stops parsing,
 * which leaves the fields already filled in place and the rest at their defaults.
 */
import java.io.ByteArrayInputStream;
import java.io.DataInputStream;

public final class AnimData
{
    //帧数量
    int frameCount;
    //序列数量
    int sequenceCount;
    //帧原点x
    int originX;
    //帧原点y
    int originY;
    //群体数量
    int groupCount;
    //组尺寸
    short[] groupSizes;
    //矩形分组
    Rect[][] groups;
    //帧数据
    EntityPool[] frames;
    //每序列
    Sequence[] sequences;

    /**
     * Leaves every field at its default: null arrays and zero counts.
     */
    public AnimData()
    {
    }
    //从字节数据解析动画
    public AnimData(byte animBytes[])
    {
        try
        {
            ByteArrayInputStream bytearrayinputstream = new ByteArrayInputStream(animBytes);
            DataInputStream datainputstream = new DataInputStream(bytearrayinputstream);
            // Counts read with readByte are signed, so a stored value above 127 comes out
            // negative.
            groupCount = datainputstream.readByte();
            groupSizes = new short[groupCount];
            groups = new Rect[groupCount][];
            for(int i = 0; i < groupCount; i++)
            {
                // Each rectangle takes 6 bytes: two shorts for x and y, then two signed bytes for
                // width and height.
                groupSizes[i] = datainputstream.readShort();
                groups[i] = new Rect[groupSizes[i]];
                for(int j = 0; j < groupSizes[i]; j++)
                {
                    groups[i][j] = new Rect();
                    groups[i][j].x = datainputstream.readShort();
                    groups[i][j].y = datainputstream.readShort();
                    groups[i][j].width = datainputstream.readByte();
                    groups[i][j].height = datainputstream.readByte();
                }

            }

            frameCount = datainputstream.readShort();
            frames = new EntityPool[frameCount];
            for(int k = 0; k < frameCount; k++)
            {
                // The leading byte is the number of parts in this frame, and it is passed to
                // EntityPool, which sizes the part arrays filled below.
                frames[k] = new EntityPool(datainputstream.readByte());
                EntityPool entitypool = frames[k];
                for(int j = 0; j < entitypool.count; j++)
                {
                    // Each frame entry is 8 bytes: byte group, short rect, byte transform, short x
                    // offset, short y offset.
                    entitypool.groupIndices[j] = datainputstream.readByte();
                    entitypool.rectIndices[j] = datainputstream.readShort();
                    entitypool.transforms[j] = datainputstream.readByte();
                    entitypool.offsetsX[j] = datainputstream.readShort();
                    entitypool.offsetsY[j] = datainputstream.readShort();
                }

                entitypool.hasNearBox = datainputstream.readBoolean();
                // nearBox is present in the data only when hasNearBox is true; farBox always
                // follows.
                if(entitypool.hasNearBox)
                {
                    entitypool.nearBox.x = datainputstream.readShort();
                    entitypool.nearBox.y = datainputstream.readShort();
                    entitypool.nearBox.width = datainputstream.readShort();
                    entitypool.nearBox.height = datainputstream.readShort();
                }
                entitypool.farBox.x = datainputstream.readShort();
                entitypool.farBox.y = datainputstream.readShort();
                entitypool.farBox.width = datainputstream.readShort();
                entitypool.farBox.height = datainputstream.readShort();
            }

            // The origin is two signed bytes, so each axis lies within -128..127.
            originX = datainputstream.readByte();
            originY = datainputstream.readByte();
            sequenceCount = datainputstream.readShort();
            sequences = new Sequence[sequenceCount];
            for(int l = 0; l < sequenceCount; l++)
            {
                // Each sequence starts with a frame-count byte, followed by that many frame ids as
                // shorts.
                sequences[l] = new Sequence(datainputstream.readByte());
                Sequence sequence = sequences[l];
                for(int j = 0; j < sequence.frameCount; j++)
                {
                    sequence.frameIds[j] = datainputstream.readShort();
                }

                // A byte and a boolean close each sequence; they are read only to keep the stream
                // aligned and are not stored.
                datainputstream.readByte();
                datainputstream.readBoolean();
                
            }

            datainputstream.close();
            bytearrayinputstream.close();
        }
        catch(Exception exception)
        {
            exception.printStackTrace();
        }
    }
}
