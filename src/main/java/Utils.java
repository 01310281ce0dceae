/*
 * Shared helpers for the 240x320 screens: loading images and text resources, outlined text,
 * background patterns and width-based line wrapping. Its font is also the default for DialogBox
 * and TextList, and wrapText splits text the same way as DialogBox's script parser, by measuring
 * with Font.substringWidth and dropping characters until a line fits.
 */
import java.io.IOException;
import java.io.InputStream;
import java.util.Random;
import java.util.Vector;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**各种比较杂乱的工具集合*/
public final class Utils{
	static{
		new Random();
	}
	
	public static Font defaultFont = Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_PLAIN, Font.SIZE_SMALL);

	/**
	 * 从程序中读入图片等资源
	 */
	public static final Image loadImage(String pathname){
		try{
			// Images are PNG files under /image/; on an IOException the error is printed and null
			// is returned instead of an exception.
			return Image.createImage("/image/" + pathname + ".png");
		}catch (IOException e){
			System.out.println("图片装载出错：" + pathname);
			e.printStackTrace();
		}
		return null;
	}

	/** 描线字，0居左，1居中，2居右 */
	public static final void drawOutlinedText(Graphics g,String s,int x,int y,int backColor,int foreColor,int align){
		g.setColor(backColor);
		// Alignment 0, 1, 2 maps to the Graphics anchors TOP|LEFT, TOP|HCENTER (17) and TOP|RIGHT
		// (24); the outline is the text in backColor offset one pixel in four directions, with
		// foreColor drawn on top.
		int anchor = new int[]{ 0,  17, 24}[align];
		g.drawSubstring(s, 0, s.length(), x - 1, y, anchor);//左
		g.drawSubstring(s, 0, s.length(), x + 1, y, anchor);//右
		g.drawSubstring(s, 0, s.length(), x, y - 1, anchor);//正上
		g.drawSubstring(s, 0, s.length(), x, y + 1, anchor);//正下
		g.setColor(foreColor);
		g.drawSubstring(s, 0, s.length(), x, y, anchor);
	}

	/** utf8读取 */
	public static final String readUtf8Resource(String str){
		InputStream is = null;
		byte[] buf = null;
		if((is = "".getClass().getResourceAsStream(str)) == null) {return ""; }
		try{
			// The whole resource is taken in one read of available() bytes; a missing resource or
			// an IOException yields an empty string.
			int len = is.available();
			buf = new byte[len];
			is.read(buf);
			is.close();
			return new String(buf,"UTF-8");
		}catch (IOException e){
			e.printStackTrace();
		}
		return "";
	}

	/**读取资源中项目*/
	public static final String readResource(String str,String encodname){
		String info = null;
		try {
			// A missing resource gives a null stream, and the exception that follows is caught, so
			// null is returned as for any read or decoding error; a null encoding uses the
			// platform default.
			InputStream in = "".getClass().getResourceAsStream(str);
			byte[] temp = new byte[in.available()];
			in.read(temp);
			if(encodname != null){
				info = new String(temp,encodname);
			}else{
				info = new String(temp);
			}
			in.close();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return info;
	}

	/** 区域底纹 */
	public static final void drawPattern(Graphics g,int x,int y,int w,int h,int type){
		// translate makes drawing relative to (x, y) and is undone at the end, but the clip stays
		// set to the pattern rectangle.
		g.setClip(x,y,w,h);
		g.translate(x, y);
		switch(type){
			case 0:	// 画网格
				//画竖线
				for (int i = 0;i < w / 2;i++){
					// Lines every 2 px in both directions form the grid; type 1 instead draws 2
					// px-spaced diagonals from opposite corners.
					g.drawLine(i * 2, 0, i * 2, h);
				}
				//画横线
				for (int i = 0;i < h / 2;i++){
					g.drawLine(0, i * 2, w, i * 2);
				}
				break;
			case 1:
				//画左上线与右下线
				for (int i = w / 2;i > 0;i--){
					g.drawLine(i * 2,0,0,i * 2);
					g.drawLine(w - i * 2,h,w,h - i * 2);
				}
				//画左下线与右上线
				for (int i = Math.abs(h - w) / 2;i > 0;i--){
					g.drawLine(w,i * 2,0,i * 2 + w);
				}
		}
		g.translate(-x, -y);
	}

	/**
	 * 分行
	 * @param s 被切割字符
	 * @param width 行宽
	 * @param font 字体
	 * @return 返回分段数组
	 */
	public static final String[] wrapText(String s, int width, Font font){
		Vector lines = new Vector();
		String[] dim = null;
		int lineFromIndex = 0, lineToIndex = 0;
		int lineIndex = 0;
		int len = s.length();
		try{
			for (int i = 0;i < s.length();i++){
				char c = s.charAt(i);
				// A CR moves i onto the LF after it, while c keeps the CR so the substring end
				// below drops it.
				if (c == 13){
					i++;
				}
				if (s.charAt(i) == '\n' || i == len - 1){
					//去掉行首空格
					if(s.charAt(lineFromIndex) == ' '){
						lineFromIndex++;
					}
					int cutLen = 0;//切掉的(字符)长度
					int _width = 0;//占位(字符)长度
					lineIndex++;
					//去掉开头的BOM 0xfeff
					if (lineIndex == 1){
						int unicode = s.charAt(0) & 0xFFFF;
						if (unicode == 0xfeff){
							lineFromIndex++;
						}
					}
					/** 此行需要的字符 */
					String line = s.substring(lineFromIndex, s.charAt(i) == 10 ? (c == 13 ? i - 1 : i) : (i + 1));
					lineToIndex = line.length();
					while (!line.equals("")){
						// Same wrap as in DialogBox: overflow divided by a full-width glyph's
						// width gives the characters to drop, with one dropped at a time when the
						// overflow is smaller.
						if ((_width = font.substringWidth(line, cutLen, lineToIndex)) > (width + cutLen)){

							int mayHasLength = (_width - (width + cutLen)) / font.stringWidth("长");//超出的宽度折算成字数
							if (mayHasLength > 0){
								lineToIndex -= mayHasLength;
							}else{
								lineToIndex--;
							}
						}else{
							/** 已经调整好适合字数的一行 */
							lines.addElement(line.substring(0, lineToIndex));
							line = line.substring(lineToIndex, line.length());
							lineToIndex = line.length();
						}
					}
					lineFromIndex = i + 1;	//换行后位置
				}
			}

			dim = new String[lines.size()];
			for (int i = 0;i < dim.length;i++){
				dim[i] = (String) lines.elementAt(i);
			}
			return dim;
		}catch (Exception e){
			// If the exception came before the result array was built, dim is still null and null
			// is returned.
			System.out.println("Load_cutMoreLines error.........." + e);
		}
		return dim;
	}

	
}
