package com.dralenia.env;

import com.dralenia.common.log.Log;
import com.dralenia.peig.persistence.Bookmark;
import com.dralenia.peig.persistence.DownloadHistory;
import com.dralenia.peig.pictureBoard.PictureBoardModel;
import com.dralenia.util.res.PeigRes;

import java.text.SimpleDateFormat;
import java.util.ArrayList;

/**
 * Web GUI dialogs built as HTML strings. Blocking methods save screenType in lastScreen, switch to
 * AUTH, wait until dialog is cleared and then restore it.
 */
public abstract class WebGuiPrototype extends WebGuiBase{

	protected PeigCommand screenType = PeigCommand.MAIN;
	protected PeigCommand lastScreen = PeigCommand.MAIN; 
	/**
	 * Non-null while a dialog is shown; blocking methods wait for it to return to null.
	 */
	protected String dialog = null;
	

	protected ArrayList<HtmlButton> buttons = new ArrayList<HtmlButton>();
	protected ArrayList<HtmlButton> pinButtons = new ArrayList<HtmlButton>(); 

	private PeigRes peigRes;
	
	private String t1;
	private String t2 = null;
	private boolean b1 = false;
	
	public String htmlDownloads(){
		StringBuilder sb = new StringBuilder();
		
		sb.append("<div class='app-section'>");
		sb.append("<div class='app-section__title'>Download History</div>");
		sb.append("<div class='app-section__body'>");
		
		String date = "";
		sb.append("<div class='download-section download-section--main'>");
		sb.append("<div class='download-section__title'>Current downloads</div>");
		sb.append("<div class='download-section__items'>");
		// First pass lists only downloads that are neither finished nor cancelled, so each one
		// shows a percentage and a cancel button.
		for(DownloadHistory d:persistence.getDownloads()){
			if(d.isFinished() || d.isCancel() ){ continue;}
			sb.append("<div class='download-item'>");
			sb.append("<div class='download-item__title'>");
				sb.append(escapeText(d.getFileName()));
			sb.append("</div>");
			sb.append("<div class='download-item__link'>");
				sb.append("<a class='' "+htmlHref(d.getUrl())+" >");
				sb.append(escapeText(d.getUrl()));
				sb.append("</a>");
			sb.append("</div>");
			sb.append("<div class='download-item__right'>");
				sb.append("<div class='download-item__status'>");
				if(!d.isFinished() && !d.isCancel()){sb.append(d.getDone()+"%");}
				if(d.isCancel())sb.append("cancelled");
				sb.append("</div>");
				sb.append("<div class='download-item__actions'>");
				if(!d.isFinished() && !d.isCancel()){
					sb.append("<span class='btn btn-app btn-danger btn-sm' "+htmlCall(PeigCommand.CANCEL_DOWNLOAD, d.getId())+">");
					sb.append("cancel");
					sb.append("</span>");
				}
				sb.append("<span class='clickable btn btn-app btn-dark btn-sm' style='' "+htmlCall(PeigCommand.REMOVE_DOWNLOAD, d.getId())+">");
				sb.append("remove");
				sb.append("</span>");
				sb.append("</div>");
			sb.append("</div>");
	      
	    sb.append("</div>");
		}
		sb.append("</div>");
		sb.append("</div>");
		
		date = "";
		// Finished downloads are grouped under a date heading each time the date changes from the
		// previous item, so items of one date stay under one heading only when they arrive next to
		// each other.
		for(DownloadHistory d:persistence.getDownloads()){
			if(!d.isFinished() ){ continue;}
			if(!d.getDate().equals(date)){
				// An empty date means no group is open yet, so there is nothing to close before
				// the first heading.
				if(!"".equals(date)){
					sb.append("</div>");
					sb.append("</div>");
				}
				date = d.getDate();
				sb.append("<div class='download-section'>");
				sb.append("<div class='download-section__title'>"+d.getDate()+"</div>");
				sb.append("<div class='download-section__items'>");
			}

			sb.append("<div class='download-item'>");
			sb.append("<div class='download-item__title'>");
				sb.append(escapeText(d.getFileName()));
			sb.append("</div>");
			sb.append("<div class='download-item__link'>");
				sb.append("<a class='' "+htmlHref(d.getUrl())+" >");
				sb.append(escapeText(d.getUrl()));
				sb.append("</a>");
			sb.append("</div>");
			sb.append("<div class='download-item__right'>");
				sb.append("<div class='download-item__status'>");
				// Every item in this pass is finished, so no percentage or cancel button appears,
				// only "cancelled" where set.
				if(!d.isFinished() && !d.isCancel()){sb.append(d.getDone()+"%");}
				if(d.isCancel())sb.append("cancelled");
				sb.append("</div>");
				sb.append("<div class='download-item__actions'>");
				if(!d.isFinished() && !d.isCancel()){
					sb.append("<span class='btn btn-app btn-danger btn-sm' "+htmlCall(PeigCommand.CANCEL_DOWNLOAD, d.getId())+">");
					sb.append("cancel");
					sb.append("</span>");
				}
				sb.append("<span class='clickable btn btn-app btn-dark btn-sm' style='' "+htmlCall(PeigCommand.REMOVE_DOWNLOAD, d.getId())+">");
				sb.append("remove");
				sb.append("</span>");
				sb.append("</div>");
			sb.append("</div>");
	      
	    sb.append("</div>");
		}
		sb.append("</div>");
		sb.append("</div>");
		sb.append("</div>");
		
		return sb.toString();
	}
	
	/**
	 * Escapes the five HTML special characters so text is safe inside element bodies and
	 * attributes quoted with either quote; for example a<b becomes a&lt;b. Null returns null.
	 */
	private static String escapeText(String s){
		if(s==null){return null;}
		StringBuilder out = new StringBuilder(s.length());
		for(int i=0;i<s.length();i++){
			char c = s.charAt(i);
			switch(c){
				case '&': out.append("&amp;"); break;
				case '<': out.append("&lt;"); break;
				case '>': out.append("&gt;"); break;
				case '"': out.append("&quot;"); break;
				case '\'': out.append("&#39;"); break;
				default: out.append(c);
			}
		}
		return out.toString();
	}
	
	SimpleDateFormat df = new SimpleDateFormat("dd.M.yyyy, HH:mm");

	protected void addBookmark(String url, String title, String img){
		Bookmark x = new Bookmark();
		x.setUrl(url);
		x.setDescription(title);
		x.setImage(img);
		
		persistence.addBookmark(x);
	}
	
	@Override
	public void displayNonBlockingDialog(String message, String guiControl) {
		Log.d("WebGuiPrototype", "basicNonBlockingDialog "+message);
		// A non-null guiControl suppresses the dialog entirely.
		if(guiControl!=null){return;}
		  
		cleanButtons();
		setDisplayMode(DisplayMode.DEFAULT);
		
		HtmlButton ok = addButton(getPeigRes().get_done(), 1, null,"btn btn-gradient  btn-2 ");
		
		dialog = htmlDialog(message, null, null, ok, null, null);
		
		refreshResources();
	}
	
	@Override
	public void displayBlockingHtmlDialog(String html) {
		Log.d("WebGuiPrototype", "displayBlockingHtmlDialog");
		
		lastScreen = screenType;
		screenType = PeigCommand.AUTH;
		setDisplayMode(DisplayMode.AUTH);  
		cleanButtons();
	
		
		HtmlButton ok = addButton(getPeigRes().get_ok(), 0, null, "btn btn-gradient  btn-2 ");
		
		dialog = htmlDialog(null, null, html, ok, null, null);
		
		refreshResources();
	  
		// Blocks the caller until dialog becomes null, polling every 100 ms; every blocking dialog
		// here relies on this, so some button action or other thread must clear dialog or the call
		// never returns. An interrupt does not end the wait.
		while(dialog!=null){
			try {
				Thread.yield();
				Thread.sleep(100);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
		}
		screenType = lastScreen;
	}

	@Override
	public int errorBlockingDialog(String errorText){
		Log.d("WebGuiPrototype", "errorDialog");
		// Cleared first so a dialog still pending cannot be mistaken for this one; the result is
		// always 0.
		dialog = null;
		lastScreen = screenType;
		screenType = PeigCommand.AUTH;
		setDisplayMode(DisplayMode.AUTH);  
		cleanButtons();
		
		HtmlButton ok = addButton(getPeigRes().get_ok(), 0, null, "btn btn-gradient  btn-2 ");
		
		dialog = htmlDialog(errorText, null, null, ok, null, "<svg><use xlink:href='sprite.svg#icon-exclamation-circle'></use></svg>");
		
		refreshResources();
	  
		while(dialog!=null){
			try {
				Thread.yield();
				Thread.sleep(100);
			} catch (InterruptedException e) {
				Log.e("WebGuiPrototype", e);
			}
		}
			
		screenType = lastScreen;
	  
		return 0;
	}	
	
	int answer = 0;

	@Override
	public int verifyHtmlDialog(String html) {
		Log.d("WebGuiPrototype", "confirmGenericDialog");
		lastScreen = screenType;
		screenType = PeigCommand.AUTH;
		setDisplayMode(DisplayMode.AUTH);
		cleanButtons();
			
	  
		initSoundPlay();  
		initVibration();
		HtmlButton cancel = addButton(getPeigRes().get_no(),0,null,"btn btn-outline-gradient  btn-1  me-2");
		HtmlButton ok = addButton(getPeigRes().get_ok(),1,null,"btn btn-gradient  btn-1  me-2");
		
		
		dialog = htmlDialog(null, null, html, cancel, ok, null);
				
		refreshResources();
	  
		while(dialog!=null){
			try {
				Thread.yield();
				Thread.sleep(100);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
		}
			
		screenType = lastScreen;
	  
	    cancelSoundPlay();
	    cancelVibration();
	    
	    // The field answer is not reset before waiting, so the caller gets whatever value was last
	    // stored in it.
	    return answer;
	}	
	
	@Override
	public int verifyDialog(String dialogText, String miniText) {
		Log.d("WebGuiPrototype", "verifyDialog "+dialogText+" "+miniText);
		
		HtmlButton cancel = addButton(getPeigRes().get_no(),0,null,"btn btn-outline-gradient  btn-1  me-2");
		HtmlButton ok = addButton(getPeigRes().get_ok(),1,null,"btn btn-gradient  btn-1  me-2");
		
		dialog = htmlDialog(dialogText, miniText, null, cancel, ok, null);
				
		refreshResources();
	  
	    while(dialog!=null){
	      try {
	        Thread.yield();
	        Thread.sleep(100);
	      } catch (InterruptedException e) {
	    	  e.printStackTrace();
	      }
	    }
	      
	    screenType = lastScreen;
	  
	    cancelSoundPlay();
	    cancelVibration();
	    
	    return answer;
	}	
	
	@Override
	public int verifyDialog(String dialogText,String dialogTitle, String iconData) {
		Log.d("WebGuiPrototype", "verifyDialog dialogText dialogTitle iconData");
		lastScreen = screenType;
		screenType = PeigCommand.AUTH;
		setDisplayMode(DisplayMode.AUTH);
		cleanButtons();
			
	  
		initSoundPlay();  
		initVibration();
		HtmlButton cancel = addButton(getPeigRes().get_no(),0,null,"btn btn-outline-gradient  btn-1  me-2");
		HtmlButton ok = addButton(getPeigRes().get_ok(),1,null,"btn btn-gradient  btn-1  me-2");
		
		
		// Here ok is passed before cancel, the reverse of the other confirm dialogs; answers still
		// follow the button values, 0 for no and 1 for ok.
		dialog = htmlDialog(dialogTitle, dialogText, null, ok, cancel, htmlImage(iconData,""));
				
		refreshResources();
	  
		while(dialog!=null){
			try {
				Thread.yield();
				Thread.sleep(100);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
		}
			
		screenType = lastScreen;
	  
	    cancelSoundPlay();
	    cancelVibration();
	    
	    return answer;
	}	

	
	@Override
	public int verifyIcon(String dialogText, byte[] iconData) {
		Log.d("WebGuiPrototype", "verifyIcon iconData");
		lastScreen = screenType;
		screenType = PeigCommand.AUTH;
		setDisplayMode(DisplayMode.AUTH);		
		cleanButtons();
	  
		initSoundPlay();
		initVibration();
		
		HtmlButton cancel = addButton(getPeigRes().get_no(), 0, null, "btn btn-outline-gradient  btn-1  me-2");
		HtmlButton ok = addButton(getPeigRes().get_yes(), 1, null, "btn btn-gradient  btn-1 ");
		
		dialog = htmlDialog(dialogText, null, null, cancel, ok, htmlImage(iconData,""));
		
		refreshResources();
	  	
		while(dialog!=null){
			try {
				Thread.yield();
				Thread.sleep(100);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
		}
		// Refreshed before screenType is restored, so this render still sees the AUTH screen.
		refreshResources();
		screenType = lastScreen;
	  
	    cancelSoundPlay();
	    cancelVibration();
	    
	    return answer;
	}	
	
	@Override
	public int verifyDialog(String dialogText, String dialogTitle, String positiveButton, String negativeButton) {
		Log.d("WebGuiPrototype", "verifyDialog with custom buttons");
	    
		lastScreen = screenType;
	    screenType = PeigCommand.AUTH;
	    cleanButtons();
	  
	    initSoundPlay();
	    initVibration();
	    
	    HtmlButton ok = addButton(positiveButton, 1, null,"btn btn-danger ");
	    HtmlButton cancel = addButton(negativeButton, 0, null,"btn btn-gradient  btn-small modal-close");
	    
	    dialog = htmlDialogTiny(dialogTitle, dialogText, null, ok, cancel, null);
	    
	    refreshResources();
	  
	    while(dialog!=null){
	      try {
	        Thread.yield();
	        Thread.sleep(100);
	      } catch (InterruptedException e) {

	      }
	    }
	    // Restoring AUTH would leave an auth screen with no dialog on it, so that case falls back
	    // to MAIN.
	    if(lastScreen!=PeigCommand.AUTH) {
	    	screenType = lastScreen;
	    }else {
	    	screenType = PeigCommand.MAIN;
	    }
	    
	    refreshResources();
	    
	    cancelSoundPlay();
	    cancelVibration();
	    
	    return answer;
	}	
	
	@Override
	public void displayWarning(String message, String title,String guiControl) {
		Log.d("WebGuiPrototype", "displayWarning");
		if(guiControl!=null){return;}
	    
	    lastScreen = screenType;
	    screenType = PeigCommand.AUTH;
	    setDisplayMode(DisplayMode.AUTH);
	    cleanButtons();
	      
		HtmlButton ok = addButton(getPeigRes().get_ok(), 1, null,"btn btn-gradient  btn-2 ");
	    
		dialog = htmlDialog(title, message, null, ok, null, null);
	    
	    refreshResources();
	  
	    while(dialog!=null){
	      try {
	        Thread.yield();
	        Thread.sleep(100);
	      } catch (InterruptedException e) {}
	    }
			
	    screenType = lastScreen;
	}

	@Override
	public int displayIconConfirmationNonBlocking(String message,byte[] iconData)
	  {
	    Log.d("WebGuiPrototype", "displayIconConfirmationNonBlocking");
	    
	    lastScreen = screenType;
	    screenType = PeigCommand.AUTH;
	    setDisplayMode(DisplayMode.AUTH);
	    cleanButtons();
	      
	    dialog = htmlDialog(
	    		message, null, 
	    		null, 
	    		null, 
	    		null, 
	    		htmlImage(iconData,""));
	    
	    refreshResources();
	  
	    // Returns at once with no buttons; the dialog stays until hideDialog or other code clears
	    // it, and screenType is not restored here.
	    return 0;
	  }
	
	  @Override
	  public void displayIconBlockingDialog(String dialogText, String dialogTitle)
	  {
	    Log.d("WebGuiPrototype", "displayIconBlockingDialog");

	    lastScreen = screenType;
	    screenType = PeigCommand.AUTH;
	    setDisplayMode(DisplayMode.AUTH);
	    cleanButtons();
	  
	    initSoundPlay();
	    initVibration();
		
		HtmlButton ok = addButton(getPeigRes().get_ok(), 1, null, "btn btn-gradient  btn-2 ");
		
		dialog = htmlDialog(dialogTitle, dialogText, null, ok, null, null);
		
		refreshResources();
	  
		while(dialog!=null){
			try {
				Thread.yield();
				Thread.sleep(100);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
		}
			
		screenType = lastScreen;
	  
	    cancelSoundPlay();
	    cancelVibration();
	  }

	
	@Override
	public void hideDialog() {
	    Log.d("WebGuiPrototype", "hideDialog");
	    cleanup();
	}

	public void displayReplicaQrCode(String uri, final Runnable onClose) {
		Log.d("WebGuiPrototype","displayReplicaQrCode");
	    byte[] img = generateQRCode(uri);
	    
	    setDisplayMode(DisplayMode.AUTH);
	    screenType = PeigCommand.AUTH;
	    lastScreen = PeigCommand.MYPEIG;
	    
	    cleanButtons();
	    
		HtmlButton cancel = new HtmlButton(peigRes.get_cancel(), 0, ButtonType.NUMBER, "btn btn-outline-gradient  btn-2 ");
		// Closing the replica code always returns to MYPEIG, whatever screen was showing before.
		cancel.setAction(new Runnable(){public void run(){onClose.run();setScreen(PeigCommand.MYPEIG);refreshResources();}});
		buttons.add(cancel);
	    
		dialog = htmlDialog(peigRes.get_scan_qr_code(), "", null, cancel, null, htmlImage(img,"qr"));
		
		refreshResources();
	}
	

	@Override
	public void displayQRCode(String uri, final Runnable onClose){
		Log.d("WebGuiPrototype","displayQRCode");
		// displayReplicaQrCode sets lastScreen to MYPEIG, so later QR requests keep taking this
		// branch until lastScreen changes.
		if(lastScreen==PeigCommand.MYPEIG) {
			displayReplicaQrCode(uri, onClose);
			return;
		}
		
	    byte[] img = generateQRCode(uri);
	    
	    setDisplayMode(DisplayMode.AUTH);
	    setScreen(PeigCommand.AUTH);
	    
	    cleanButtons();
	      
		HtmlButton scan = addButton(peigRes.get_scan(), 1,onClose,"btn btn-gradient  topbar-text-button");
		scan.setCommand(PeigCommand.SCAN);
		// onClose runs first; the scan itself is deferred with invokeLater rather than run inside
		// this action.
		scan.setAction(new Runnable(){public void run(){
			onClose.run();
			invokeLater(new Runnable(){public void run(){startScan();refreshResources();}});
		}});
		
		
		HtmlButton cancel = new HtmlButton(peigRes.get_cancel(), 0, ButtonType.NUMBER, "btn btn-outline-gradient  btn-2 ");
		cancel.setAutoRender(false);
		cancel.setType(ButtonType.NUMBER);
		cancel.setAnswer(0);
		cancel.setAction(onClose);
		buttons.add(cancel);
	    
		dialog = htmlDialog(peigRes.get_scan_qr_code(), null, null, cancel, null, htmlImage(img,"qr"));
		
		refreshResources();
	}
	
	@Override
	public void hideQRCode() {
	    Log.d("WebGuiPrototype", "hideQRCode");
	    cleanup();
	}

	private PictureBoardModel<byte[]> pictureBoard;
	
	@Override
	public byte[] getPictureBoardStory(PictureBoardModel<byte[]> pictureBoardModel, String title, String message, String hint, boolean selector) {
		Log.d("WebGuiPrototype","getPictureBoardStory");
		
		lastScreen = screenType;
	    screenType = PeigCommand.AUTH;
	    cleanButtons();
	    
	    setDisplayMode(DisplayMode.AUTH);
	    
	    // With selector set and the lf check false, the first-run dialog blocks here before the
	    // code dialog is shown.
	    if(selector) {
		    PeigCorePublic core = null;
		    if(getWorkflow()!=null) {
			    core = new PeigCorePublic(0,getWorkflow().getPeigCoreEnv());	
				if (core!=null && core.isLfAvaible(null) == false) {
					htmlPictureBoardStoryFirstRun();
				}
		    }
	    }
	    
	    pictureBoard = pictureBoardModel;
	    // Kept in fields because the code dialog is rendered later, on refresh, by
	    // htmlPersonalCodeDialog.
	    this.t1 = title;
	    this.t2 = message;
	    this.b1 = selector;
	    
	    // Non-null so the loop below waits; the content comes from htmlPersonalCodeDialog, which
	    // reads pictureBoard, t1, t2 and b1 rather than this string.
	    this.dialog = "/*DIALOG_PF*/";
	    
	    refreshResources();  	
	  
	    initSoundPlay();
	    initVibration();
	  
	    while(dialog!=null){
	      try {
	        Thread.sleep(100);
	      } catch (InterruptedException e) {
	          e.printStackTrace();
	      }
	    }
	    
	    cancelSoundPlay();
	    cancelVibration(); 
	    
	    screenType = lastScreen;
	    
	    dialog = null;
	    refreshResources();
	    
	    Log.d("WebGuiPrototype","getPictureBoardStory, returned NULL? "+(answer!=1));
	    
	    // Only answer 1 (continue) returns the chosen items; cancel (0) or any other value returns
	    // null.
	    if(answer==1) {
	    	return pictureBoardModel.resetChosen();
	    }else {
	    	return null;
	    }
	}

	protected void htmlPictureBoardStoryFirstRun() {
		StringBuilder sb= new StringBuilder();
		
		// Cancel uses -1 and clears dialog, which ends the wait below; continue answers 0 and has
		// no action of its own.
		HtmlButton cancel = addMenuButton(getPeigRes().get_cancel(),-1,new Runnable(){public void run(){dialog=null;}},"");
		cancel.setId("cancel");
		
		HtmlButton cont = addButton(getPeigRes().get_continueKey(),0,null,"btn btn-gradient  btn-2 ");

	    sb.append(cont.html());
		sb.append("</div>");
		
		dialog = htmlDialog(peigRes.get_pc_create_now(), null,peigRes.get_pc_create_now_text(), cont, null, null);
		refreshResources();
		
		while(dialog!=null){
			try {
				Thread.yield();
				Thread.sleep(100);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
		}
	}

	protected String renderPinButtons(){
	    // No pin buttons render as an empty string.
	    if (pinButtons == null || pinButtons.size()==0) {
	      return "";
	    }
	    
	    StringBuilder sb = new StringBuilder();
	    
	    sb.append("<div class='code-layout mb-4'>");
	    
	    for (HtmlButton button : pinButtons)
	    {
	      sb.append("<a class='' ");
	      // Each pin is a link back to the directive carrying its answer, so a press reaches the
	      // app as a pin parameter.
	      sb.append(" href='"+getPeigDirective()+"?pin="+button.getAnswer()+"'");
	      sb.append(" onclick='changePin();'");
	      if (button.getId() != null){
	        sb.append(" id='" + button.getId() + "'");
	      }
	      sb.append(">");
	      
	      sb.append(htmlImage(button.getValue(),"code-item"));
	      sb.append("</a>   ");
	    }
	    sb.append("</div>");
	    return sb.toString();
	}
	
	protected String htmlPersonalCodeDialog() {
		String title = t1;
		String message = t2;
		boolean selector = b1;
		
		// Buttons are rebuilt on every render, so clearing first keeps earlier copies from piling
		// up.
		cleanButtons();
		
		StringBuilder sb = new StringBuilder();
		
		sb.append("<div class='d-flex align-items-center justify-content-center flex-column p-2 p-md-2 text-center'>");
		
		sb.append("<h2 class='mb-2'>");
		sb.append(title);
		sb.append("</h2>");
		
		sb.append("<p class='mb-4 ps-2 pe-2 fs-12'>");
		sb.append(message);
		sb.append("</p>");
		
		sb.append("<div class='d-flex align-items-center justify-content-center mb-2'>");
			sb.append("<div class='code-input' id='pin-box'>");
			
				// one placeholder per chosen item, at most 10
				int cnt = pictureBoard.getChosenCount();
				if(cnt!=0) {
					// For example 13 chosen items still show 10 placeholders.
					if(cnt>10)cnt=10;
					for(int i=0;i<cnt;i++) {
						sb.append("<span></span>");
					}
				}
					
			sb.append("</div>");
		// Reset answers -2, select 3, continue 1 and cancel 0, so only continue ends
		// getPictureBoardStory with a result.
		HtmlButton reset = addButton(getPeigRes().get_reset(),-2,new Runnable(){public void run(){pictureBoard.resetChosen();refreshResources();}}," btn btn-link  ml-3");
          reset.setId("reset");
          sb.append(reset.html());
		sb.append("</div>");
		
		sb.append("<div class=''>");

			// index counts null slots too, so each pin keeps the position of its image in the
			// board.
			int index = 0;
			if(pictureBoard.getImages()!=null) {
				for(byte[] imageBytes:pictureBoard.getImages()) {
					if(imageBytes!=null) {
						this.addPinButton(pictureBoard.i(index), "pin-"+(pictureBoard.i(index)),imageBytes,ButtonType.KEYBOARD);
					}
					index++;
				}
			}
			sb.append(this.renderPinButtons());
			
		sb.append("</div>");
		sb.append("<div class='d-flex justify-content-center'>");

		
		HtmlButton ok = addButton(getPeigRes().get_continueKey(),1,new Runnable(){public void run(){dialog=null;}},"btn btn-gradient  btn-1  me-2");
			ok.setId("ok");
		HtmlButton cancel = addButton(getPeigRes().get_cancel(),0,new Runnable(){public void run(){dialog=null;}},"btn btn-outline-gradient  btn-1  me-2");
          cancel.setId("cancel");
	
          // Continue stays hidden until at least one item is chosen.
          if(pictureBoard.getChosenCount() == 0) {
        	  ok.addCss("hidden");
          }
          
		sb.append(cancel.html());
		sb.append(ok.html());
		
		// The keyboard switch is offered only before anything is chosen, so the mode cannot change
		// mid-entry.
		if(selector && pictureBoard.getChosenCount() == 0) {
			String name = getPeigRes().get_lf_picture_kb();
			// Mode 0 labels the button with the picture keyboard name, any other mode with the PIN
			// keyboard name.
			if(pictureBoard.getMode()!=0) {
				name = getPeigRes().get_lf_pin_kb();
			}
			// switches between picture and PIN keyboard
			HtmlButton select = addButton(name,3,new Runnable(){public void run(){
						// Mode 1 switches to 0; any other mode switches to 1.
						int mode = pictureBoard.getMode();
						if(mode == 1) {
							mode = 0;
						}else {
							mode = 1;
						}
						pictureBoard.toggle(mode);
						refreshResources();
						
						} 
					}," btn btn-link ml-3");
			select.setId("select");
			sb.append(select.html());
			
		}
		
		sb.append("</div>");
		sb.append("</div>");
		
		return sb.toString();
	}

}
