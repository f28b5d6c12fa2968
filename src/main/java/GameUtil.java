/*
 * Static helpers shared by the game. They cover the key codes that Config.loadConfig fills and
 * keyToIndex maps to button indices, touch zones for the two soft keys, soft key labels and corner
 * icons, image loading, and text wrapping by pixel width. They also cover a cached random source,
 * digit drawing from a strip image, and saving and loading int arrays in a record store. The font
 * is fixed when the class loads, and wrapText and stringWidth measure with it. loadRecords and
 * clearRecords share lock and the store named by Run.code, which clearRecords lays out as the
 * eight records loadRecords reads.
 */
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.Random;
import java.util.Vector;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.rms.RecordStore;

//游戏工具类
public final class GameUtil
{

    //声明五个方向键
    public static byte keyLeft;
    public static byte keyRight;
    public static byte keyUp;
    public static byte keyDown;
    public static byte keyFire;
    //软键值码
    public static byte keySoftLeft;
    public static byte keySoftRight;

    public static int frameDelay = 80;
    //声明字体
    public static Font font;
    /**
     * Assigns font and takes its height in one step. It must run before the static block, which
     * calls font.stringWidth.
     */
    public static byte fontHeight = (byte)(font = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL)).getHeight();

    static
    {
        //预先计算一次字符宽度
        font.stringWidth("\u6211");
    }
    
    //软键文字
    private static String[] buttonLabels = new String[]
    {
        "确定",
        "返回",
        "退出"
    };

    public static boolean ready = true;
    private static Random random = new Random(System.currentTimeMillis());
    /**
     * 255 cached values; randomIndex starts at 255, so the first nextRandom call fills the cache.
     */
    private static int[] randomCache = new int[255];
    private static int randomIndex = 255;
    /**
     * x bounds of the left and right soft key touch zones; both zones share the y band in
     * yRanges[0], and every bound is exclusive.
     */
    private static final int[][] xRanges = new int[][]
    {
        {
            3, 53
        }, {
            187, 235
        }
    };
    public static final int yRanges[][] = new int[][]
    {
        {
            295, 315
        }, new int[0]
    };
    private static final char punctuation[] = new char[]
    {
        ',', '.', '?', '!', 65292, 12290, 65311, 65281
    };
    private static Object lock = new Object();

    public static final int stringWidth(String s)
    {
        return font.stringWidth(s);
    }

    /*
     *不是用按键而是user touches the screen.
     * @param x 屏幕x坐标
     * @param y 屏幕y坐标
     */
    public static final byte getTouchZone(int x, int y)
    {
        int i = -1;

        // A point strictly inside x 3..53 and y 295..315 returns 5, a point inside x 187..235 in
        // the same band returns 6, and anything else, points on a border included, returns -1. 5
        // and 6 are what keyToIndex returns for the left and right soft keys.
        if(x > xRanges[0][0] && x < xRanges[0][1] && y > yRanges[0][0] && y < yRanges[0][1])
        {
            i = 5;
        }
        else if(x > xRanges[1][0] && x < xRanges[1][1] && y > yRanges[0][0] && y < yRanges[0][1])
        {
            i = 6;
        }
        return (byte)i;
    }
    //绘制软键文字
    public static void drawSoftKeys(Graphics g, byte mode)
    {
        //是否开启开发者模式
        if(Config.showDebug)
        {
            // With showDebug on, the labels swap sides. Anchor 36 is BOTTOM|LEFT and 40 is
            // BOTTOM|RIGHT, both 2 pixels in from the corner. Mode 0 pairs buttonLabels[0] with
            // [1], mode 1 pairs [0] with [2], and any other mode draws nothing.
            switch(mode)
            {
                case 0:
                    g.drawString(buttonLabels[1], 2, Run.screenHeight - 2, 36);
                    g.drawString(buttonLabels[0], Run.screenWidth - 2, Run.screenHeight - 2, 40);
                    break;
                case 1:
                    g.drawString(buttonLabels[2], 2, Run.screenHeight - 2, 36);
                    g.drawString(buttonLabels[0], Run.screenWidth - 2, Run.screenHeight - 2, 40);
                    break;
                default:
                    break;

            }
            return;
        }
        // Without showDebug, buttonLabels[0] goes on the left and the other label on the right.
        switch(mode)
        {
            case 0:
                g.drawString(buttonLabels[0], 2, Run.screenHeight - 2, 36);
                g.drawString(buttonLabels[1], Run.screenWidth - 2, Run.screenHeight - 2, 40);
                break;
            case 1:
                g.drawString(buttonLabels[0], 2, Run.screenHeight - 2, 36);
                g.drawString(buttonLabels[2], Run.screenWidth - 2, Run.screenHeight - 2, 40);
                break;
            default:
                break;
        }
    }
    
    /**
     * 在屏幕左下角和右下角绘制图标
     * @param g 绘图对象
     * @param leftImage 左图标
     * @param rightImage 右图标
     */
    public static void drawCornerImages(Graphics g, Image leftImage, Image rightImage, int height)
    {
        if(leftImage != null)
        {
            // Icons sit 4 pixels in from each bottom corner; a null image leaves that side empty.
            g.drawImage(leftImage, 4, Run.screenHeight - 4, 36);
        }
        if(rightImage != null)
        {
            g.drawImage(rightImage, Run.screenWidth - 4, Run.screenHeight - 4, 40);
        }
    }
    //绘制返回键文字
    public static void drawSoftKeyHint(Graphics g)
    {
        // The back label follows the same side swap as drawSoftKeys.
        if(Config.showDebug)
        {
            g.drawString(buttonLabels[1], 2, Run.screenHeight - 2, 36);
        }
        else
        {
            g.drawString(buttonLabels[1], Run.screenWidth - 2, Run.screenHeight - 2, 40);
        }
    }
    /*加载图片就是封装io读取创建Image 
     * @param s 图片名
     */
    public static Image loadImage(String s)
    {
        Image image = null;
        try
        {
            // A name maps to /name.png at the resource root; a missing file prints a message and
            // returns null, which callers must handle.
            image = Image.createImage("/" + s + ".png");
        }
        catch(IOException ioexception)
        {
            System.out.println("res:/" + s + ".png do not exist!!!");
            ioexception.printStackTrace();
        }
        return image;
    }
    //紧凑数组
    private static String[] compactArray(String lines[])
    {
        // Copies the first n slots, where n counts the non-null entries, so the non-null entries
        // must come first. The copied slots in lines are cleared.
        byte count = 0;
        for(byte i = 0; i < lines.length; i++)
        {
            if(lines[i] != null)
            {
                count++;
            }
        }

        String compacted[] = new String[count];
        for(byte i = 0; i < compacted.length; i++)
        {
            compacted[i] = lines[i];
            lines[i] = null;
        }

        return compacted;
    }
    
    /**
     * 按指定宽度切分文本
     * @param s 文本
     * @param t 每行最大宽度
     */
    //截取指定宽度字符
    public static String[] wrapText(String s, int t)
    {
        // i marks where the current line starts, j the last cut, and k the pixel width gathered
        // since that cut.
        int i = 0;
        int j = 0;
        int k = 0;
        Vector vector = new Vector();
        for(int l = 0; l < s.length(); l++)
        {
            char c = s.charAt(l);
            k += font.charWidth(c);
            // A line is cut when its width reaches t, or at a newline or '|' mark. The character
            // that pushed the width over starts the next line, and its width seeds k for that
            // line.
            if(k >= t || c == '\n' || c == '|')
            {
                j = l;
                // When the cut falls on a punctuation mark, the cut moves back one and l steps
                // back, so the character before the mark moves to the next line with it and no
                // line starts with punctuation.
                if(isPunctuation(c))
                {
                    j--;
                    l--;
                }
                vector.addElement(new String(s.substring(i, j)));
                i = l;
                // A newline or '|' is dropped: the next line starts just after it.
                if(c == '\n' || c == '|')
                {
                    i++;
                }
                k = font.charWidth(c);
            }
        }

        // Whatever follows the last cut becomes the final line; with no cut, j is 0 and the whole
        // string is one line. An empty string gives an empty array.
        if(j < s.length())
        {
            char c1 = s.charAt(j);
            if(c1 == '\n' || c1 == '|')
            {
                j++;
            }
            vector.addElement(new String(s.substring(j, s.length())));
        }
        String as[] = new String[vector.size()];
        for(int i1 = 0; i1 < vector.size(); i1++)
        {
            as[i1] = (String)vector.elementAt(i1);
        }

        // The array built from the vector holds no nulls, so compactArray returns the same lines
        // in a new array.
        return compactArray(as);
    }
    /*标点符号 @param c 输入的字符
     */
    private static boolean isPunctuation(char c)
    {
        // Besides the four ASCII marks, the list holds four more characters given as char codes.
        for(byte i = 0; i < punctuation.length; i++)
        {
            if(c == punctuation[i])
            {
                return true;
            }
        }

        return false;
    }

    /**
     * 将键值转换为按键下标
     * @param keyCode 键值
     */
    public static int keyToIndex(int keyCode)
    {
        // The configured keys are tested first, in this order, so a configured code that equals a
        // number key's code takes the configured index. Number keys 0 to 9 give 7 to 16, star
        // gives 17 and pound 18; any other code gives -1.
        if(keyCode == keyLeft)
        {
            return 0;
        }
        if(keyCode == keyRight)
        {
            return 1;
        }
        if(keyCode == keyUp)
        {
            return 2;
        }
        if(keyCode == keyDown)
        {
            return 3;
        }
        if(keyCode == keyFire)
        {
            return 4;
        }
        if(keyCode == keySoftLeft)
        {
            return 5;
        }
        if(keyCode == keySoftRight)
        {
            return 6;
        }
        switch(keyCode)
        {
            default:
                break;

            case Canvas.KEY_STAR:
                return 17;

            case Canvas.KEY_NUM0:
                return 7;

            case Canvas.KEY_NUM1:
                return 8;

            case Canvas.KEY_NUM2:
                return 9;

            case Canvas.KEY_NUM3:
                return 10;

            case Canvas.KEY_NUM4:
                return 11;

            case Canvas.KEY_NUM5:
                return 12;

            case Canvas.KEY_NUM6:
                return 13;

            case Canvas.KEY_NUM7:
                return 14;

            case Canvas.KEY_NUM8:
                return 15;

            case Canvas.KEY_NUM9:
                return 16;

            case Canvas.KEY_POUND:
                return 18;
        }
        return -1;
    }
    
    /**
     * 判断value的第bit位是否为1
     * @param value 要检查的数
     * @param bit 位序号
     */
    public static boolean isBitSet(int value, int bit)
    {
        // Bits are counted from 0 at the lowest; a zero value is false for every bit.
        if(value == 0)
        {
            return false;
        }
        if((value >> bit & 1) == 1)
        {
            return true;
        }
        else
        {
            return false;
        }
    }

    /**
     * 从随机数缓存中取下一个随机数, 缓存用完后重新填充
     */
    public static int nextRandom()
    {
        // When the index reaches 254, the whole cache is refilled with abs(nextInt()) % 1000 and
        // entry 0 is returned, so each fill serves 255 calls.
        if(randomIndex >= 254)
        {
            randomIndex = 0;
            for(int i = 0; i <= randomCache.length - 1; i++)
            {
                randomCache[i] = Math.abs(random.nextInt()) % 1000;
            }

        } else
        {
            randomIndex++;
        }
        return randomCache[randomIndex];
    }
    /**
     * 绘制单个数字
     * @param g 绘图对象
     * @param image 数字图片
     * @param digit 要绘制的数字
     * @param x 横坐标
     * @param y 纵坐标
     * @param w 数字宽度
     * @param h 数字高度
     */
    static void drawDigit(Graphics g, Image image, byte digit, int x, int y, int w, int h)
    {
        int clipX = g.getClipX();
        int clipY = g.getClipY();
        int clipW = g.getClipWidth();
        int clipH = g.getClipHeight();
        // The image is a horizontal strip of equal-width digit cells; clipping to one cell and
        // shifting the strip left by digit * w shows only that digit. For digit 3, w 10 and x 50,
        // the strip is drawn at 20, and the clip 50..59 shows its columns 30..39. setClip replaces
        // the caller's clip, which is restored afterwards.
        g.setClip(x, y, w, h);
        g.drawImage(image, x - digit * w, y, 0);
        g.setClip(clipX, clipY, clipW, clipH);
    }
    /**
     * 以x为右边界绘制数字
     * @param number 要绘制的数字
     * @param clip 为true时直接设置裁剪区, 否则与当前裁剪区相交
     */
    static void drawNumber(Graphics g, Image image, long number, int x, int y, int w, int h, boolean clip)
    {
        try
        {
            // Digits are right-aligned: digit i is drawn at x - (len - i) * w. For 42 with x 100
            // and w 10, the 4 is at 80 and the 2 at 90, ending at x. A minus sign fails to parse
            // and the exception is caught, so a negative number draws nothing.
            int len = String.valueOf(number).length();
            for(byte i = 0; i < len; i++)
            {
                if(clip)
                {
                    drawDigit(g, image, (byte)Integer.parseInt(String.valueOf(String.valueOf(number).charAt(i))), x - (len - i) * w, y, w, h);
                }
                else
                {
                    byte digit = (byte)Integer.parseInt(String.valueOf(String.valueOf(number).charAt(i)));
                    int digitX = x - (len - i) * w;
                    int clipX = g.getClipX();
                    int clipY = g.getClipY();
                    int clipW = g.getClipWidth();
                    int clipH = g.getClipHeight();
                    // clipRect intersects with the caller's clip instead of replacing it, so
                    // digits outside the current clip stay hidden.
                    g.clipRect(digitX, y, w, h);
                    g.drawImage(image, digitX - digit * w, y, 0);
                    g.setClip(clipX, clipY, clipW, clipH);
                }
            }

        }
        catch(Exception exception)
        {
            exception.printStackTrace();
        }
    }
    /**
     * 从x起向右绘制数字字符串
     * @param str 数字字符串
     */
    static void drawNumberString(Graphics g, Image image, String str, int x, int y, int w, int h, boolean clip)
    {
        // Draws left-aligned from x; every character must be a digit, or parseInt throws, and
        // nothing here catches it.
        for(byte i = 0; i < str.length(); i++)
        {
            drawDigit(g, image, (byte)Integer.parseInt(String.valueOf(str.charAt(i))), x + i * w, y, w, h);
        }

    }

    /**
     * 以x为右边界绘制数字字符串
     */
    static void drawNumberStringRight(Graphics g, Image image, String str, int x, int y, int w, int h, boolean clip)
    {
        for(byte i = 0; i < str.length(); i++)
        {
            // Right-aligned like drawNumber, with the last digit ending at x.
            drawDigit(g, image, (byte)Integer.parseInt(String.valueOf(str.charAt(i))), x - (str.length() - i) * w, y, w, h);
        }

    }
    
    /**
     * 从x起向右绘制数字
     */
    static void drawNumberRight(Graphics g, Image image, long number, int x, int y, int w, int h, boolean clip)
    {
        int len = String.valueOf(number).length();
        for(byte i = 0; i < len; i++)
        {
               // Draws from x rightwards, the same layout as drawNumberString.
               drawDigit(g, image, (byte)Integer.parseInt(String.valueOf(String.valueOf(number).charAt(i))), x + i * w, y, w, h);
            
        }
    }

    //保存数据
    public static void saveRecord(int arr[], String store, int recIndex)
    {
        System.out.println("~~~~~~~~~~~~~~~~~~~~~~~~~~~~~游戏储存中~~~~~~~~~~~~~~~~~~~~~");
        System.out.println("下标为： " + recIndex);
        RecordStore recordstore;
        try
        {
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            DataOutputStream output = new DataOutputStream(bytes);
            for(int i = 0; i <= arr.length - 1; i++)
            {
                // Each int becomes 4 big-endian bytes, the layout loadRecords reads back.
                output.writeInt(arr[i]);
            }
            byte data[] = bytes.toByteArray();
            recordstore = RecordStore.openRecordStore(store, true);
            // setRecord needs recIndex to name an existing record, such as one of the eight that
            // clearRecords creates; any failure is printed and nothing is saved.
            recordstore.setRecord(recIndex, data, 0, data.length);
            recordstore.closeRecordStore();
            bytes.close();
            output.close();
        }
        catch(Exception exception)
        {
            exception.printStackTrace();
        }
        finally
        {
            System.gc();
        }
    }
    /**
     * 读取全部存档记录, 失败时返回null
     */
    public static int[][] loadRecords()
    {
        // lock keeps a load from running at the same time as clearRecords.
        synchronized(lock)
        {
            Vector vector[] = new Vector[8];
            RecordStore recordstore = null;
            try
            {
                // Reads record ids 1 to 8, the slots that clearRecords creates. A missing record,
                // or a record length that is not a multiple of 4, throws, and the whole load
                // returns null. An empty record, which getRecord gives as null, holds no values.
                recordstore = RecordStore.openRecordStore(Run.code, true);
                for(int i = 0; i < vector.length; i++)
                {
                    vector[i] = new Vector();
                    byte data[] = recordstore.getRecord(i + 1);
                    if(data == null) data = new byte[0];
                    ByteArrayInputStream bytes = new ByteArrayInputStream(data);
                    DataInputStream input = new DataInputStream(bytes);
                    while(input.available() > 0) 
                    {
                        vector[i].addElement(new Integer(input.readInt()));
                    }
                    input.close();
                    bytes.close();
                }

                recordstore.closeRecordStore();
            }
            catch(Exception exception)
            {
                // Closed here too, so that clearRecords can delete the store.
                try
                {
                    if(recordstore != null) recordstore.closeRecordStore();
                }
                catch(Exception closeException) {}
                return null;
            }
            System.gc();
            int records[][] = new int[vector.length][];
            for(int j = 0; j < vector.length; j++)
            {
                records[j] = new int[vector[j].size()];
                for(int k = 0; k <= records[j].length - 1; k++)
                {
                    records[j][k] = ((Integer)vector[j].elementAt(k)).intValue();
                }

            }
            return records;
        }
    }

    //删除所有储存记录
    public static void clearRecords(int min)
    {
        synchronized(lock)
        {
            try
            {
                try
                {
                    // Deleting first fails silently when the store does not exist yet. The new
                    // store then gets eight empty records, which take ids 1 to 8 in a fresh store.
                    RecordStore.deleteRecordStore(Run.code);
                } catch (Exception exception) {}
                RecordStore recordStore = RecordStore.openRecordStore(Run.code, true);
                for (byte i = 0; i < 8; i++) {
                      recordStore.addRecord(null, 0, 0);
                }
                recordStore.closeRecordStore();
            } catch (Exception exception) {
                exception.printStackTrace();
            }
        }
    }
    
}
