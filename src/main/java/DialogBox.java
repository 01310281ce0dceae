/*
 * Loads a dialogue script of speeches, each a '#' title line followed by body lines, word-wraps
 * the bodies and shows one speech at a time in a centred box. showDialog sets the wrap width,
 * fills titles and texts through parseScript and gives the current speech's lines to TextList,
 * which scrolls and draws them. drawDialog paints only while dialogActive is set, and handleKey
 * advances dialogIndex and clears the flag after the last speech.
 */
import java.util.Vector;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/** 对话框 */
public final class DialogBox{
	public static String[] titles = null;
	public static String[][] texts = null;
	public static Font dialogFont = Utils.defaultFont;
	public static int dialogWidth = 10000;
	public static int dialogIndex = 0;
	public static int visibleLines = 3;

	public static boolean dialogActive = false;
	public static Image dialogImage = null;
	
	static{
		dialogImage = Utils.loadImage("dialog2");
	}

	public static final void showDialog(String res){
		// Wrap width is eight full-width glyphs, e.g. 96 px for 12 px glyphs; only a width of 220
		// or more, which with a 20 px margin would fill the 240 px screen, loses 20.
		dialogWidth = dialogFont.charWidth('宽') * 8;
		if (dialogWidth + 20 >= 240){dialogWidth = dialogWidth - 20;}
		parseScript(res);
		TextList.lines = texts[dialogIndex];
		TextList.itemHeight = (Utils.defaultFont.getHeight() + 5);//调整行距
		TextList.visibleCount = visibleLines;
		TextList.showSeparators = false;	//字下的线

		dialogActive = true;
		System.out.println("------initDialog-------");
	}

	public static final void drawDialog(Graphics g){
		if (dialogActive){
			int left;
			int top;
			g.setClip(0, 0, 240, 320);
			//对话框
			left = (240 - dialogImage.getWidth()) >> 1;
			top = (320 - dialogImage.getHeight()) >> 1;

			// The speaker name sits one font height plus 2 px above the box, and listX places
			// TextList's scroll bar 6 px inside the box's right edge.
			int txtY = top - dialogFont.getHeight() - 2;
			TextList.listX = (left + dialogImage.getWidth()) - 6;
			//对话人名字
			Utils.drawOutlinedText(g, titles[dialogIndex] + ":", left, txtY, 0xf361b7, 0xffffff, 0);//上移一些
			g.drawImage(dialogImage, 120, 160, Graphics.HCENTER | Graphics.VCENTER);
			//对话内容
			g.setColor(0x2f00b1);
			TextList.drawList(g, 120, 163, 1, 1);
		}
	}

	/**
	 * Returns true only when the dialog has just closed, by '#' or by stepping past the last
	 * speech; -7 is ignored and other keys scroll the text.
	 */
	public static final boolean handleKey(int keyCode){
		switch (keyCode){
			case 35:	// # 取消对话框
				dialogIndex = 0;
				dialogActive = false;
				return true;
			case -5:
			case 53:	// 5
				dialogIndex++;
				if (dialogIndex > titles.length - 1){
					dialogIndex = 0;
					dialogActive = false;
					return true;
				}
				TextList.lines = texts[dialogIndex];
				TextList.resetScroll();
				break;
			case -7:
				break;
			default:
				TextList.handleKey(keyCode);
		}

		return false;
	}

	/**解析对话框脚本*/
	public static final void parseScript(String _str){
		String str = Utils.readResource(_str, "UTF-8");

		Vector lines = new Vector();
		int row = 0;
		String line;
		int lineFromIndex = 0, lineToIndex = 0;
		int speechIndex = 0;
		int len = str.length();
		try{
			// Counting '#' marks first sizes both arrays before any speech is parsed.
			int num = 0;
			for (int i = 0;i < len;i++){
				char c = str.charAt(i);
				if (c == '#'){
					num++;
				}
			}
			titles = new String[num];
			texts = new String[num][];

			for (int i = 0;i < len;i++){
				char c = str.charAt(i);
				
				if (c == '#'){
					row = i;
					char p = str.charAt(i);
					while (p != '\n'){
						i++;
						p = str.charAt(i);
					}

					// The title is the text after '#' up to the line end, minus the CR before
					// the LF in CR LF files.
					titles[speechIndex] = str.substring(row + 1, str.charAt(i - 1) == '\r' ? i - 1 : i);

					// i was on the title's LF; two steps put i on the body's second character and
					// lineFromIndex on its first, and the scan for the next '#' starts at i.
					i += 2;	// 过行
					lineFromIndex = i - 1;
					char cc = str.charAt(i);
					while (cc != '#'){
						if (cc == '\n' || i == len - 1){
							//切掉的(字符)长度
							int cutLen = 0;
							//占位(字符)长度
							int _width = 0;
							int mayHasLength = 0;

							// i - 1 leaves out a CR before the LF; at the end of a file without
							// a closing line break i + 1 keeps the last character.
							lineToIndex = str.charAt(i - 1) == '\r' ? i - 1 : i;
							if (i == len - 1 && str.charAt(i) != '\n'){
								lineToIndex = i + 1;
							}
							/** 此行需要的字符 */
							line = str.substring(lineFromIndex, lineToIndex);
							lineToIndex = line.length();
							while (!line.equals("")){
								_width = dialogFont.substringWidth(line, cutLen, lineToIndex);
								// Overflow divided by one full-width glyph's width gives how many
								// characters to drop: 130 px against 96 px with 12 px glyphs drops
								// 2, then measures again, while a smaller overflow drops one at a
								// time. Each fitting prefix is stored and the remainder wrapped
								// the same way.
								if ((_width) > (dialogWidth + cutLen)){
									mayHasLength = (_width - (dialogWidth + cutLen)) / dialogFont.stringWidth("长");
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

							if (i == len - 1){
								break;
							}
						}
						i++;
						// The last character is not read into cc here, so the end of text is
						// caught by the i == len - 1 test instead of by a '#'.
						if (i != len - 1){
							cc = str.charAt(i);
						}
					}

					texts[speechIndex] = new String[lines.size()];
					for (int j = 0;j < texts[speechIndex].length;j++){
						texts[speechIndex][j] = (String) lines.elementAt(j);
					}

					lines.removeAllElements();
					speechIndex++;
					// Backs up so the outer loop's increment lands on the '#' that ended this
					// body.
					i--;	//以区分结束符
				}
			}
		}catch (Exception e){
			// Errors are only printed; speeches parsed before the error stay in titles and texts.
			System.out.println("dialogScript error.........." + e);
		}
	}

}
