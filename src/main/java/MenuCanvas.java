/*
 * Draws a full-screen menu with a centred splash image, a title bar, and either a "Menu" tab or
 * the open command list. load fills the commands, title and image from a property table, and
 * addCommand keeps the commands in priority order. Number keys, UP/DOWN and FIRE pick commands,
 * and other keys toggle the menu. A command reaches the listener only while the menu is open, and
 * firing it closes the menu.
 */
import java.io.InputStream;
import java.util.Hashtable;
import java.util.Vector;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Full screen canvas that shows an image, a title and a menu of commands.
 */
public final class MenuCanvas extends Canvas implements CommandScreen{
	/**
	 * Holds only HintedCommand objects, in ascending priority.
	 */
	private Vector commands=new Vector();
	private CommandListener commandListener;
	private Image splash;
	private boolean menuOpen;
	/**
	 * With no commands, DOWN sets this to -1, and fireCommand then rejects it.
	 */
	private int selection;
	private String title;
	
	/**
	 * Create a MenuCanvas in full screen mode.
	 * @param launcher The launcher that owns this canvas.
	 */
	public MenuCanvas(Launcher launcher){
		super.setFullScreenMode(true);
	}
	
	/**
	 * Add a command to the menu, ordered by priority.
	 * @param command The command; only HintedCommand instances are added.
	 */
	public final void addCommand(Command command){
		if(command instanceof HintedCommand){
			HintedCommand hc2=(HintedCommand)command;
			HintedCommand hc1;
			for(int n=0;n<commands.size();n++){
				hc1=(HintedCommand)commands.elementAt(n);
				// Because the test is strictly greater, a new command goes after existing ones of
				// equal priority.
				if(hc1.getPriority() > hc2.getPriority()) {
					commands.insertElementAt(hc2, n);
					return;
				}
			}
			commands.addElement(hc2);
		}
	}
	
	private void fireCommand(int n){
		// FIRE or a digit does nothing while the menu is closed or the index is out of range.
		if(menuOpen && commandListener!=null && n>=0 && n<commands.size()){
			HintedCommand hc=(HintedCommand)commands.elementAt(n);
			commandListener.commandAction(hc,this);
			menuOpen=false;
			repaint();
		}
	}
	
	/**
	 * Load the menu commands, title and image from the given properties
	 * when the parameter names an image.
	 */
	public final void load(Hashtable p, String type, long length, InputStream stream){		
		// Any other type leaves the canvas unchanged.
		if(type.startsWith("image")){
			String t, u;
			HintedCommand hc;
			// Keys are read as Text0/Uri0 up to Text9/Uri9, and the first missing pair ends the
			// list, so a gap hides later entries.
			for(int n=0;n<10;n++){
				t=(String)p.get("Text" + n);
				u=(String)p.get("Uri" + n);
				if(t==null || u==null) break;
				int ty=Launcher.parseInt((String)p.get("Type" + n), -1);
				// A Type outside 1 to 8, including the -1 default, becomes Command.ITEM.
				if(ty<=0 || ty>8) ty=Command.ITEM;
				hc=new HintedCommand(null, ty, Launcher.parseInt((String)p.get("Priority" + n), 0  ), u, (String)p.get("Target" + n), t);
				addCommand(hc);
			}
			setTitle((String)p.get("Title"));
			try{
				// If decoding fails, splash stays null and paint skips the image.
				splash=Image.createImage(stream);
			}catch(Exception e){}
		}
	}
	
	public final void onEnter(){}
	public final void onExit(){}
	
	protected final void keyPressed(int keyCode){
		int i=0;
		// Digits 1 to 9 fire a command directly, so KEY_NUM3 selects index 2.
		if(menuOpen && keyCode>=Canvas.KEY_NUM1 && keyCode<=Canvas.KEY_NUM9) {
			i=keyCode - Canvas.KEY_NUM1;
			if(i>=0 && i < commands.size()){
				fireCommand(i);
				return;
			}
		}
		switch(this.getGameAction(keyCode)){
		case Canvas.DOWN: 
			selection++;
			if(selection >= commands.size()) selection=commands.size()-1;
			repaint();
			break;
		case Canvas.UP: 
			selection--;
			if(selection < 0) selection=0;
			repaint();
			break;
		case Canvas.FIRE:
			fireCommand(selection);
			break;
		case Canvas.LEFT:
		case Canvas.RIGHT:
			//Do nothing
			break;
		default:
			// Digits with no game action never toggle the menu.
			switch(keyCode){
			case Canvas.KEY_NUM0: 
			case Canvas.KEY_NUM1: 
			case Canvas.KEY_NUM2: 
			case Canvas.KEY_NUM3: 
			case Canvas.KEY_NUM4: 
			case Canvas.KEY_NUM5: 
			case Canvas.KEY_NUM6: 
			case Canvas.KEY_NUM7: 	
			case Canvas.KEY_NUM8: 
			case Canvas.KEY_NUM9:
				break;
			default:
				// any other key toggles the menu
				menuOpen=!menuOpen;
				repaint();
			}
		}
		
	}
	
	protected final void paint(Graphics g) {
		int w=this.getWidth(),
			h=this.getHeight(),
			sw,
			fh,
			offset;
		Font font=g.getFont();
		// Row height is the font height plus 6, which leaves 3 pixels above the text.
		fh=(font.getHeight() + 6);
		g.setColor(0x000000);
		g.fillRect(0, 0, w, h);
		
		if(splash!=null){
			g.drawImage(splash, (w-splash.getWidth())/2, (h-splash.getHeight())/2, Graphics.LEFT|Graphics.TOP);
		}
		
		if(title!=null){
			g.setColor(0x333333);
			g.fillRect(0, 0, w, fh);
			sw=font.stringWidth(title);
			g.setColor(0xffffff);
			g.drawString(title,  (w-sw)/2, 3, Graphics.LEFT | Graphics.TOP);
		}
		if(menuOpen){
			int x=0,
			y=0,
			largestWidth=0,
			c=0;
			fh=(font.getHeight() + 6);
			
			String s;
			Command com;
			for(int n=0;n<commands.size();n++){
				com=(HintedCommand)commands.elementAt(n);
				s=(n+1) + ".  " + com.getLabel();
				c=font.stringWidth(s);
				if(c>largestWidth){
					largestWidth=c;
				}
			}
			
			// The list is bottom-aligned: with h 320, 4 commands and fh 20, it starts at y 240. If
			// there are too many commands, top rows are drawn off-screen.
			offset=h-(commands.size() * fh);
			y+=offset;
			for(int n=0;n<commands.size();n++){
				com=(HintedCommand)commands.elementAt(n);
				s=(n+1) + ".  " + com.getLabel();
				
				if(selection == n ){
					g.setColor(0xDDDDDD);
				}
				else{
					g.setColor(0xffffff);
				}
				g.fillRect(x, y, largestWidth+10, fh);
				
				if(selection == n ){
					g.setColor(0xff0000);
				}
				else{
					g.setColor(0x888888);
				}
				
				g.drawRect(x, y, largestWidth+10, fh-1);
				if(selection == n ){
					g.setColor(0xff000000);
				}
				else{
					g.setColor(0x000000);
				}
				g.drawString(s, 5, y+3, Graphics.LEFT | Graphics.TOP);
				y+=fh;
			}
		}
		else{
			sw=font.stringWidth("Menu");
			g.setColor(0x000000);
			g.fillRect(0, h-fh, w, fh);
			g.setColor(0x333333);
			g.fillRect(0, h-fh, sw + 10, fh);
			// The triangle gives the tab a slanted right edge 20 pixels wide.
			g.fillTriangle(sw+10, h-fh, sw+10, h, sw+30, h);
			g.setColor(0xffffff);
			g.drawString("Menu", 5,  h-fh + 3, Graphics.LEFT | Graphics.TOP);
		}
	}
	
	public final void setCommandListener(CommandListener cl){
		super.setCommandListener(cl);
		// A separate reference is kept because fireCommand calls the listener itself.
		this.commandListener=cl;
	}

	public final void setTitle(String title){
		this.title=title;
		// The title is drawn by paint, so the Displayable title is cleared.
		super.setTitle(null);
	}

}
