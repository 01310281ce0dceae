/*
 * Single static text list: callers set lines, itemHeight and visibleCount, drawList paints the
 * window of lines starting at scrollIndex with a scroll bar when not all fit, and handleKey moves
 * that window. DialogBox calls resetScroll after swapping lines so the window starts at the top.
 */
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

/**list控件 */
public final class TextList{
	
	//外部输入
	public static String[] lines = null;
	public static int itemHeight = 25;
	public static int scrollIndex;
	public static int scrollOffset;
	public static int visibleCount;	//可视最多显示行
	public static byte scrollSpeed = 2;	//滚动间隔(1-5)
	public static int listX = 0;	//滚动条位置

	//样式
	public static int wrapEnabled = 1;
	public static boolean showSeparators = true;
	
	//style
  public static Font font = Utils.defaultFont;
  public static int trackColor = 0xffffff,
			thumbColor = 0xfff1de,
			thumbHighlight = 0xe50a8b,
			borderColor = 0xe918fc;
	
	//初始进入列表
	public static final void resetScroll(){
		scrollIndex = 0;
		scrollOffset = 0;
	}
	
	public static final void handleKey(int keyCode){		
		switch (keyCode){
		case -1:	// 上
		case 50:	// 2
			if (wrapEnabled == 0)
				return;
			if (lines.length > visibleCount){
				// Wraps to the last full window: with 7 lines and 3 visible, moving up from 0
				// gives 4.
				scrollIndex = --scrollIndex < 0 ? lines.length - visibleCount : scrollIndex;
			}
			break;
		case -2:	// 下
		case 56:	// 8
			if (wrapEnabled == 0)
				return;
			if (lines.length > visibleCount){
				// Moving down from 4 in that case gives 5, and 5 + 3 > 7 wraps back to 0.
				scrollIndex = ++scrollIndex + visibleCount > lines.length ? 0 : scrollIndex;
			}
			break;
		case -3:	// 左
		case 52:	// 4
			scrollIndex = 0;
			scrollOffset = 0;
			break;
		case -4:	// 右
		case 54:	// 6
			scrollIndex = 0;
			scrollOffset = 0;
			break;
		default:
			switch (keyCode){
			case 48:	// 0
				scrollOffset = 0;//回到正在选定的Item
				break;
			case 49:	// 1
				if (scrollSpeed < 5){scrollSpeed++;}
				break;
			case 51:	// 3
				if (scrollSpeed > 1){scrollSpeed--;}
				break;
			}
			break;
		}
	}
	
	/**
	 * 绘制显示文本框
	 */
	public static final void drawList(Graphics g,int rectX,int  rectY,int anchorH/*控件的左中右*/,int anchorV/*控件的上中下*/){
		g.setClip(0,0,240,320);

		int listHeight = (visibleCount > lines.length ? lines.length : visibleCount) * itemHeight;
		// anchorV 0, 1, 2 puts rectY at the list's top, middle or bottom; e.g. 3 rows of 17 px
		// give offsets 0, -26 and -51, since the shift rounds down.
		int anchorOffsetY = new int[]{ 0, -listHeight >> 1, -listHeight }[anchorV];
		
		int firstLine = 0;
		int lastLine = visibleCount > lines.length ? lines.length : visibleCount;
		if (wrapEnabled == 0){	// 列表是边界的
			g.setClip(0, rectY + anchorOffsetY, 240, listHeight + 1);
			firstLine = -1;	// 移动上边界
			lastLine++;	// 移动下边界
		}

		// 画所有行
		for (int l = firstLine;l < lastLine;l++){
			if (l + scrollIndex < 0 || l + scrollIndex >= lines.length){
				continue;
			}
			Utils.drawOutlinedText(g, lines[l + scrollIndex], 
															rectX, rectY + (l * itemHeight) + anchorOffsetY + scrollOffset,
															0xf361b7, 0xffffff, anchorH);

			if (showSeparators){
				// anchorH 0, 1, 2 matches the text anchor, so the underline starts at rectX, half
				// a text width left of it, or a full width left, and always spans one text width.
				int x1 = rectX - (font.stringWidth(lines[l+scrollIndex]) * anchorH / 2);
				int y = rectY + font.getHeight() + 1 + (l * itemHeight) + anchorOffsetY + scrollOffset;
				int x2 = x1 + font.stringWidth(lines[l+scrollIndex]);
				drawLine(g, x1, y, x2, y, 0xfff1ef);
			}
		}

		if (wrapEnabled == 0)
			lastLine--;

		// 列表比可视区域大,画滚动条
		if (lines.length > lastLine){
			// The bar spans the visible rows minus the spacing below the last line and 2 px.
			int scrollHeight = lastLine * itemHeight - (itemHeight - font.getHeight()) - 2;
			drawScrollBar(	g, listX,
											rectY + anchorOffsetY,
											scrollHeight, lastLine, 
											lines.length, scrollIndex);	
		}

	}
	
	public static final void drawLine(Graphics g,int x1,int y1,int x2,int y2,int c){
		g.setColor(c);
		g.drawLine(x1,y1,x2,y2);
	}

	/** 绘制滚动条 */
	public static final void drawScrollBar(Graphics g,int x,int y,int contentHeight,int showNum,int totalNum,int offset){
		// base rectangle
		g.setColor(trackColor);
		g.fillRect(x, y + 2, 4, contentHeight);
		
		// thumb
		int ptr = -scrollOffset * contentHeight / totalNum / itemHeight;
		// Thumb length is the visible share of the track: a 60 px track with 3 of 6 lines shown
		// gives 30 px, and at scrollIndex 2 it starts 20 px down, shifted further by scrollOffset
		// through ptr.
		int down = contentHeight - (totalNum - showNum) * contentHeight / totalNum;

		// offset
		int thumbY = y + 2 + (offset * contentHeight / totalNum) + ptr;
		g.setColor(thumbColor);
		g.fillRect(x + 1, thumbY, 3, down);

		// highlight
		g.setColor(thumbHighlight);
		g.fillRect(x + 2, thumbY, 1, down);

		// border
		g.setColor(borderColor);
		g.drawRect(x, y + 2 - 1, 4, contentHeight + 1);

	}


}
