/*
 * Static helpers for MIDP drawing and text: an outlined string, a resource read as UTF-8 text,
 * hatch fills clipped to a rectangle, pixel-width wrapping that splits on line breaks, and literal
 * substring replacement. The helpers share no state.
 */
package unnamed;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Random;
import java.util.Vector;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

final public class TextUtils {

	static {
		new Random();
		Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_PLAIN, Font.SIZE_SMALL);
	}

	final public static void drawOutlinedString(Graphics g, String str, int x, int y, int bgColor, int fgColor, int anchor) {

		g.setColor(bgColor);
		// Anchor index 0 maps to 0, which MIDP treats as top-left, 1 to top-centered and 2 to
		// top-right; other indices are out of range.
		byte[] ba = {0, Graphics.HCENTER | Graphics.TOP, Graphics.RIGHT | Graphics.TOP};
				
		// Four copies one pixel left, right, up and down in the background color form the outline,
		// and the foreground copy drawn last sits on top.
		g.drawSubstring(str, 0, str.length(), x - 1, y, ba[anchor]);
		g.drawSubstring(str, 0, str.length(), x + 1, y, ba[anchor]);
		g.drawSubstring(str, 0, str.length(), x, y - 1, ba[anchor]);
		g.drawSubstring(str, 0, str.length(), x, y + 1, ba[anchor]);

		g.setColor(fgColor);

		g.drawSubstring(str, 0, str.length(), x, y, ba[anchor]);

	}

	final public static void printDebug(String s) {
		System.out.println("[debug1]:" + s);
	}




	final public static String readResourceText(String name) {
		InputStream is;
		if ((is = TextUtils.class.getResourceAsStream(name)) == null) {
			return "";
		}

		try {
			// available() is only an estimate: read to the end in one pass
			int mr;
			ByteArrayOutputStream temp = new ByteArrayOutputStream();
			byte[] buffer = new byte[2048];
			while ((mr = is.read(buffer)) != -1) {
				temp.write(buffer, 0, mr);
			}
			is.close();
			return new String(temp.toByteArray(), "UTF-8");
		} catch (IOException e) {
			e.printStackTrace();
			return "";
		}
	}

	// type 0: grid hatch, type 1: diagonal hatch
	public static final void fillHatch(Graphics g, int rx, int ry, int w, int h, int type) {
		int iw, ih;
		// Drawing is done relative to the rectangle's corner; the translation is undone at the end
		// but the clip stays set to the rectangle.
		g.setClip(rx, ry, w, h);
		g.translate(rx, ry);
		switch (type) {
		case 0:
			for (int x = 0; x < w >> 1; x++) {

				g.drawLine(x * 2, 0, x * 2, h);
			}
			for (int y = 0; y < h >> 1; y++) {

				g.drawLine(0, y * 2, w, y * 2);
			}
			break;
		case 1:
			
			// Width and height are rounded up to even, so 5 becomes 6 and 4 stays 4.
			iw = (w + 1) >> 1 << 1;
			ih = (h + 1) >> 1 << 1;
			
			for (int x = iw >> 1; x > 0; x--) {
				g.drawLine(x * 2, 0, 0, x * 2);
				g.drawLine(iw - x * 2, ih, iw, ih - x * 2);
			}
			
			// Lines between the corner triangles run from the right edge at 2y down-left by iw;
			// for iw 4 and ih 8 that is 2 lines, starting at y 4 and 2.
			for (int y = Math.abs(ih - iw) >> 1; y > 0; y--) {
				g.drawLine(iw, y * 2, 0, y * 2 + iw);
			}
			break;
		default:
			
			break;
		}
		g.translate(-rx, -ry);
	}
	
	public static final String[] wrapLines(String aString, int lineWidth, Font font) {
        final Vector strs = new Vector();
        final String string = aString;
        
        String[] re = null;
        Font f = font;
        
        int screenWidth = 0;
        int lineCount = 0;
        int offset = 0;
        
        int start = 0;
        final int length = string.length();
        // Width of one full-width CJK character, the unit for estimating how many characters an
        // overlong line must lose.
        int spaceChar = f.stringWidth("宽");
        try {
            int check = 0;
            for (int i = 0; i < string.length(); i++) {
                int end=0;
                int mLength =0;
                if (string.charAt(i) == '\r') {
                    i++;
                }
                // A paragraph ends at a newline, whose end index excludes it and a preceding
                // carriage return, or at the last character, which is included.
                if (string.charAt(i) == '\n'||i==length-1) {
                    
                	if (string.charAt(start) == ' ') {
                        start++;
                    }
                    lineCount++;
                    if (lineCount == 1 && string.charAt(0) == '\ufeff') {
                        start++;
                    }
                    
                    end=(string.charAt(i) == '\n'?(i > 0 && string.charAt(i - 1) == '\r'?i-1:i):i+1);
                    
                    String cutLine=string.substring(start, end);
                    mLength=cutLine.length();
                    do {
                        
                        
                    	// An empty paragraph ends here without adding a line, so blank lines
                    	// vanish from the result.
                    	if (cutLine.equals("")) {
                    		break;
                    	}
                        
                        screenWidth = f.substringWidth(cutLine, 0, mLength);
                        
                        // A piece fits if it overflows by at most 2 pixels; it is emitted and the
                        // rest of the paragraph is measured whole again.
                        if (screenWidth - (lineWidth + offset) <= 2) {
                            
                            strs.addElement(cutLine.substring(0, mLength));
                            cutLine = cutLine.substring(mLength, cutLine.length());
                            mLength=cutLine.length();
                            continue;
                        }
                        
                        // shrink by the overflow measured in wide characters, at least one char
                        check = (screenWidth - (lineWidth + offset));
                        // Example: lineWidth 100, piece 130 pixels wide, spaceChar 12 gives check
                        // 30 and drops 2 characters; an overflow under 12 drops just 1.
                        if ((check / spaceChar) > 0) {
                            mLength -= (check / spaceChar);
                        } else {
                            mLength--;
                        }
                    } while (true);
                    start=i+1;
                }
            }

            re = new String[strs.size()];
            
            for (int i = 0; i < re.length; i++) {
                
                re[i] = (String) strs.elementAt(i);
                
            }

        } catch (Exception err) {
            System.out.println("Load_cutMoreLines error.........." + err);
        }
        
        return re;
    }
	
	public static final String replaceAllOccurrences(String str,String originThing,String replaceThing) {
		int index=str.indexOf(originThing);
		
		// With no match the input is returned as is; otherwise matches are replaced left to right
		// without overlap and the search resumes past each one, so "aaa" with "aa" replaced by "b"
		// gives "ba".
		if(index!=-1){
			StringBuffer sb=new StringBuffer();
		
			int preIndex=0;
			do{
				sb.append(str.substring(preIndex,index)).append(replaceThing);
				preIndex=index+originThing.length();
			}while((index=str.indexOf(originThing,preIndex))!=-1);
			
			sb.append(str.substring(preIndex));
			
			str=sb.toString();
		}
		return str;
	}
}
