/*
 * Loads the game's settings from a packed resource. readResourceText reads the whole resource,
 * drops a 4-byte header, LZSS-decompresses the rest with decompress and reads the result as one
 * UTF string. loadConfig splits that string into entries and copies them, by fixed position, into
 * the static fields here and the key codes in GameUtil, so key mapping depends on it having run.
 */
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.InputStream;

//配置文件
public final class Config
{

    public static String name;
    public static String version;
    public static String vendor;
    public static String website;
    public static boolean optionA;
    public static boolean optionB;
    
    //为true时左右软键文字对调
    public static boolean showDebug = false;
    public static boolean showTips;
    
    public static int level;
    
    public static String serverUrl;
    public static String serverPath;

	//加载配置
    public static void loadConfig()
    {
    	// 格式: 条目数#条目1\n条目2\n...
        char seg = '#';
        //文本集合
        String text;
        //#号位置
        int sepIndex = (text = readResourceText("/IO.io")).indexOf(seg);
        // The count before '#' sizes the entry array, and the code reads entries up to index 18,
        // so the resource must hold at least 19 entries.
        int amount = Integer.parseInt(text.substring(0, sepIndex));
        //串分割
        String[] values = new String[amount];
        
        int start = 0;
        int end = 0;
        
        for (int i = 0; i < amount; i++) {
            // Each entry ends in a backslash followed by the letter n, two characters, so the next
            // entry starts two past the backslash. For the text 3#a, backslash-n, bb, backslash-n,
            // entry 0 runs from index 2 to the backslash at 3, giving a, and entry 1 starts at 5,
            // giving bb.
            start = i == 0 ? sepIndex + 1 : end + 2;
            end = text.indexOf('\\', start);
            if(text.charAt(end+1) == 'n')
            {//文本分割
                values[i] = text.substring(start, end);
            }
        }
        
        name = values[0];
        version = values[1];
        vendor = values[2];
        website = values[3];
        // A boolean is true only for the exact text true; anything else, True included, gives
        // false.
        optionA = values[4].compareTo("true") == 0;
        optionB = values[5].compareTo("true") == 0;
        // Key codes are parsed as bytes, so each must lie in -128..127; keyToIndex compares
        // incoming codes against these.
        GameUtil.keyLeft = Byte.parseByte(values[6]);
        GameUtil.keyRight = Byte.parseByte(values[7]);
        GameUtil.keyUp = Byte.parseByte(values[8]);
        GameUtil.keyDown = Byte.parseByte(values[9]);
        GameUtil.keyFire = Byte.parseByte(values[10]);
        GameUtil.keySoftLeft = Byte.parseByte(values[11]);
        GameUtil.keySoftRight = Byte.parseByte(values[12]);
        showDebug = values[13].compareTo("true") == 0;
        showTips = values[14].compareTo("true") == 0;
        level = Integer.parseInt(values[15]);
        serverUrl = values[16];
        serverPath = values[17];
        
        //仅做格式校验, 结果不使用
        Integer.parseInt(values[18]);
    }
    
    // 读取并解压资源文件中的文本
    private static String readResourceText(String res)
    {
        String text = null;
        InputStream ioStream1 = null;// 测量长度用的流
        InputStream ioStream2 = null;// 读数据用的流
        int len = 0;// res文件长度
        byte[] bytes = null;
        try
        {
            // The resource is opened twice: the first pass only counts its bytes, one read at a
            // time, so the second pass can read exactly that many with readFully.
            ioStream1 = "".getClass().getResourceAsStream(res);
        
            while (ioStream1.read() != -1)
            {
                len++;
            }
            ioStream1.close();
            // 读取数据
            bytes = new byte[len];
            ioStream2 = "".getClass().getResourceAsStream(res);
            new DataInputStream(ioStream2).readFully(bytes);
            ioStream2.close();
            ByteArrayInputStream input = new ByteArrayInputStream(bytes);
            ByteArrayOutputStream output = new ByteArrayOutputStream();
            // 跳过4字节文件头
            byte[] header = new byte[4];
            input.read(header, 0, header.length);
            // Only the bytes after the header go through decompress, and its return value is
            // ignored.
            decompress(input, output, 0);
            bytes = output.toByteArray();
            input.close();
            output.close();

            // 解压缩结束
            input = new ByteArrayInputStream(bytes);
            DataInputStream dataInput = new DataInputStream(input);
            // readUTF expects a 2-byte length followed by modified UTF-8, so the decompressed
            // output must start with that length.
            text = dataInput.readUTF();
            dataInput.close();
            input.close();

        }
        catch (Exception e)
        {
            // Any failure leaves text null, and null is what is returned.
            e.printStackTrace();
        }
        return text;
    }

    // LZSS解压, 返回输出字节数, 无输出时返回-1
    private static int decompress(ByteArrayInputStream in,
            ByteArrayOutputStream out, int inLen)
    {
        int step = 0;
        int rPointer = 0;
        int matchLength = 0;
        int matchOffset = 0;
        // The window is 4096 bytes and starts as zeros, with writing starting at 4078; references
        // address it by absolute position masked to 12 bits.
        byte[] text_buf = new byte[4096 + 17];
        int outLen = 0;
        int wPointer = 4096 - 18;
        int flags = 0;// 标志位掩码
        int result = 0;
        int head = 0;

        while (true)
        {
            // 从窗口中复制已解出的数据
            if (step == 2 && rPointer <= matchLength)
            {
                // The copy reads from the same window it is writing one byte at a time, so a
                // reference can overlap its own output and repeat a short run.
                byte b = text_buf[(matchOffset + rPointer) & (4096 - 1)];
                text_buf[wPointer++] = b;
                out.write(b);
                wPointer &= (4096 - 1);
                rPointer++;
                outLen++;
                continue;
            }

            // Each flag byte is OR-ed with 0xff00, so bit 8 stays set for exactly eight shifts;
            // when it drops to 0 the next input byte is read as flags. The eight flag bits are
            // used lowest first: 1 means a literal byte, 0 means a two-byte reference.
            if (((flags >>>= 1) & 256) == 0)
            {
                if ((result = in.read()) == -1)
                    break;
                flags = result | 0xff00;
            }

            if ((flags & 1) == 1)
            {
                if ((result = in.read()) != -1)
                {
                    text_buf[wPointer++] = (byte) result;
                    wPointer &= (4096 - 1);
                    out.write((byte) result);
                    outLen++;
                    step = 1;
                    continue;
                }
            }
            else
            {
                if ((result = in.read()) != -1)
                {
                    head = result;
                    if ((result = in.read()) != -1)
                    {
                        // The position has 12 bits: the first byte plus the high nibble of the
                        // second. The copy runs rPointer from 0 to matchLength, so it copies low
                        // nibble + 3 bytes. For bytes 0x34 0x52 the position is 0x534 = 1332 and 5
                        // bytes are copied.
                        matchOffset = head | ((result & 0xf0) << 4);
                        matchLength = (result & 0xf) + 2;
                        rPointer = 0;
                        step = 2;
                        continue;
                    }
                }
            }
            // Input that ends in the middle of a literal or a reference falls through to here and
            // stops decoding.
            break;

        }
        // if empty
        if (outLen == 0)
            return -1;
        return outLen;

    }


}
