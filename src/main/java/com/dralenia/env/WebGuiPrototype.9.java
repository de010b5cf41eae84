package com.dralenia.env;

import com.dralenia.common.log.Log;
import com.dralenia.common.util.StringUtils;
import com.dralenia.peig.persistence.Bookmark;
import com.dralenia.peig.persistence.Provider;
import com.dralenia.peig.persistence.SessionVO;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;

/**
 * Abstract base for the web GUI. It holds the cached web files, the tab state, the server commands
 * read from the store, and the user-captured auto login command.
 */
public abstract class WebGuiPrototype  extends WebGuiBase
{
	protected PeigCommand screenType = PeigCommand.MAIN;
	protected PeigCommand lastScreen = PeigCommand.MAIN;
	
	/**
	 * Web File Cache
	 */
	protected String fileCss = ""; 
	protected String fileJs = "";
	protected String filejQuery = "";
	protected String fileSprite = "";	
	protected ArrayList<byte[]> fileFont = new ArrayList<byte[]>();
	protected ArrayList<byte[]> fileImg = new ArrayList<byte[]>();

	/**
	 * Commands
	 */

	List<Provider> providers = new ArrayList<Provider>();
	
	String answerStr = null;
	String search = "";
	int searchPosition = 0;
	
	/**
	 * Builds the dialog for editing the user's auto login command. The capture buttons appear only
	 * when a last URL exists. Test, Save, Delete and Export appear only when a user command
	 * exists. Button actions run later, when the buttons are pressed.
	 */
	public String htmlUBCDialog() 
	{
		cancelBringFront();
		StringBuilder sb = new StringBuilder();
		sb.append("<div class=''>");
			sb.append("<div class='mt-5 h1'>");
				sb.append("Edit Auto login");
			sb.append("</div>");
		sb.append("</div>");		
		
		String login = "";
		String password = "";
		String button = "";
		if ( getLastUrl() != null && !"".equals( getLastUrl() )	 ) 
		{
			ServerCommand cmd = getUserCommand();
			if ( cmd != null )
			{
				for (final ServerMethod method: cmd.getMethods().getList() )
				{
					if ( method.getType() == CommandType.LOGIN )
					{
						// Custom element and attribute indexes 0, 1 and 2 are login, password and
						// button, the same indexes editMethod writes. Only the first LOGIN method
						// is shown.
						login  = escapeHtml( method.getCustomEl().get(0) + " (" + method.getCustomAttr().get(0) + ")" );
						password  = escapeHtml( method.getCustomEl().get(1) + " (" + method.getCustomAttr().get(1) + ")" );
						button  = escapeHtml( method.getCustomEl().get(2)  + " (" + method.getCustomAttr().get(2) + ")" );
						break;
					}
				}				
			}
			
			
			sb.append("<div class='mt-5 '>");
			if ( cmd != null )
			{
				sb.append("<div  class='mt-4 mb-4  '>");
				sb.append("Service URL: <span class='green'>" + escapeHtml( getLastUrl() ) + "</span>");
				sb.append("</div>");
			}
			sb.append("<div class='mt-4 mb-4 '>");
				sb.append("");
			sb.append("</div>");

			String currLogin = " <span class='green'>" + login + "</span>";
			// Empty when there is no user command or it has no LOGIN method.
			if ( "".equals(login) )
			{
				currLogin = " <span class='red'>NOT SELECTED</span>";			
			}
			HtmlButton startCapture = addButton("Capture login" + currLogin, 101, null, " mt-4 mb-4 ");
			startCapture.setType( ButtonType.NUMBER);
			startCapture.setAction(new Runnable() {
				@Override
				public void run() {
					cleanButtons();	
					editControls();
					// Records which field the next capture in the browser fills. The value must be
					// a name editMethod accepts.
					ubcIdSelector = "login";
					setScreen( PeigCommand.BROWSER );
				}
			});				
			sb.append( startCapture.html() );

			String currPassword = " <span class='green'>" + password + "</span>";
			if ( "".equals(password) )
			{				
				currPassword = " <span class='red'>NOT SELECTED</span>";			
			}
			
			HtmlButton startCapturePwd = addButton("Capture password" + currPassword, 102, null, " mt-4 mb-4 ");
			startCapturePwd.setType( ButtonType.NUMBER);
			startCapturePwd.setAction(new Runnable() {
				@Override
				public void run() {
					cleanButtons();	
					editControls();
					ubcIdSelector = "password";
					setScreen( PeigCommand.BROWSER );
				}
			});				
			sb.append( startCapturePwd.html() );

			String currBtn = " <span class='green'>" + button + "</span>";
			if ( "".equals(button) )
			{				
				currBtn = " <span class='red'>NOT SELECTED</span>";			
			}
			
			HtmlButton startCaptureBtn = addButton("Capture button" + currBtn, 103, null, " mt-4 mb-4 ");
			startCaptureBtn.setType( ButtonType.NUMBER);
			startCaptureBtn.setAction(new Runnable() {
				@Override
				public void run() {
					cleanButtons();	
					editControls();
					ubcIdSelector = "button";
					setScreen( PeigCommand.BROWSER );
				}
			});				
			sb.append( startCaptureBtn.html() );

		sb.append("<hr/>");
		
		if (cmd != null)
		{
			HtmlButton test = addButton("Test", 4, null, " mt-4 ");
			test.setType( ButtonType.NUMBER);
			test.setAction(new Runnable() {
				@Override
				public void run() {
					saveUserCommand("TEST", answerStr);
					cleanButtons();
					setScreen( PeigCommand.BROWSER );
					refreshResources();
					browserReload();
				}
			});				
			sb.append( test.html() );
		
			HtmlButton save = addButton("Save / stop", 5, null, " mt-4 ");
			save.setType( ButtonType.NUMBER);
			save.setAction(new Runnable() {
				@Override
				public void run() {
					saveUserCommand("SAVE", answerStr);
					cleanButtons();
					setScreen( PeigCommand.BROWSER );
					browserReload();
					refreshResources();
				}
			});				
			sb.append( save.html() );

			HtmlButton delete = addButton("Delete", 6, null, " mt-4 ");
			delete.setType( ButtonType.NUMBER);
			delete.setAction(new Runnable() {
				@Override
				public void run() {
					saveUserCommand("DELETE", answerStr);
					cleanButtons();
					setScreen( PeigCommand.BROWSER );
					browserReload();
					refreshResources();
				}
			});				
			sb.append( delete.html() );
			
			HtmlButton exp = addButton("Export", 7, null, " mt-4 ");
			exp.setType( ButtonType.NUMBER);
			exp.setAction(new Runnable() {
				@Override
				public void run() {
					// Opens the command edit page over https on the host parsed from the PEIG
					// address.
					String lnk = StringUtils.parseServerAddress( getMyPeigAddress() );
					loadPage("https://" + lnk +  "/dralenia-securityadmin/commandEditPage");
					setScreen( PeigCommand.BROWSER );
					refreshResources();
				}
			});				
			sb.append( exp.html() );			
		}
		}		
		HtmlButton cancel = addButton("Cancel", 0, null, " mt-4 ");
		cancel.setType( ButtonType.NUMBER);
		cancel.setAction(new Runnable() {
			@Override
			public void run() {
				cleanButtons();
				browserReload();
				setScreen( PeigCommand.BROWSER );
				refreshResources();
			}
		});				
		sb.append( cancel.html() );
		
		sb.append("</div>");
		return sb.toString();
	}

	/**
	 * Escapes the five HTML-special characters in a single pass, so generated entities are never
	 * escaped again. For example, a<b'c becomes a&lt;b&#39;c. Null is returned unchanged.
	 */
	private static String escapeHtml(String text)
	{
		if ( text == null )
		{
			return null;
		}
		StringBuilder out = new StringBuilder( text.length() );
		for ( int i = 0; i < text.length(); i++ )
		{
			char c = text.charAt(i);
			switch ( c )
			{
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
	/**
	 * Tabs
	 */

	protected TabControl tabControl;
	
	public TabControl getTabControl()
	{
		return tabControl;
	}
	
	/**
	 * Clearing search keeps a search term from the previous page from carrying over to the new
	 * tab.
	 */
	public Tab addTab() 
	{		
		search = "";
		final Tab tab = getTabControl().addTab();
		return tab;
	}
	
	public void addTab(String url)
	{		
		search = "";
		getTabControl().addTab(url);
	}

	/**
	 * A shadow tab is created without loading. selectTab loads it on first selection.
	 */
	public void addShadowTab(String url)
	{		
		search = "";
		final Tab tab = getTabControl().addTab(url);
		tab.setShadow(true);		
	}
	
	
	public Tab selectTab(String index) 
	{
		Log.d("WebGuiPrototype", "selectTab index: " + index);
		search = "";
		Tab tab = getTabControl().selectTab(index);
		// A screen type stored on the tab wins. A tab with no URL shows the main screen.
		if ( tab.getScreenType() != null )
		{
			setScreen( tab.getScreenType() );
		}else
		if ( tab.getUrl() == null )
		{
			setScreen( PeigCommand.MAIN );
		}else
		{
			setScreen( PeigCommand.BROWSER );
			setDisplayMode(DisplayMode.BROWSER);
			if ( tab.isShadow() )
			{
				// The flag is cleared before loading so the page loads only on the first
				// selection.
				tab.setShadow(false);
				loadPage( tab.getUrl() );
			}
		}
		return tab;
	}
	
	public Tab closeTab(String index)
	{
		Tab tab = getTabControl().closeTab(index);
		if ( tab.getIndex().equals( getTabControl().getCurrentTab() ) )
		{
			//closed tab was the current one, select the last remaining tab
			getTabControl().selectLastTab();
		}

		// With no URL left in any tab, the main screen is shown.
		if ( getTabControl().getLastUrl() == null )
		{
			setScreen( PeigCommand.MAIN );
		}else
		{
			setScreen( PeigCommand.BROWSER );
		}
		return tab;		
	}
	
	public void nextTab() 
	{
		String index = getTabControl().nextTab();
		selectTab(index);
	}

	public void previousTab() 
	{
		String index = getTabControl().previousTab();
		selectTab(index);
	}

	public void browserForward() {
		String url = getTabControl().getNextUrl();
		if ( url == null )
		{
			setScreen( PeigCommand.MAIN );
		}else
		{
			getTabControl().getCurrent().switchNextHistory();
			loadPage( url);
		}
	}

	public void browserBack() {
		String url = getTabControl().getPreviousUrl();
		getTabControl().getCurrent().switchPreviousHistory();
		if ( url == null )
		{
			setScreen( PeigCommand.MAIN );
		}else
		{
			loadPage( url );
		}
	}

	protected void browserReload() {
	}
	
	protected void browserBookmark() {
	}
	
	protected boolean canGoBack() {
		return getTabControl().canGoBack();
	}
	
	protected boolean canGoForward() {
		return getTabControl().canGoForward();
	}

	/**
	 * Rebuilds serverCommands and providers from the stored browser controls. A control that fails
	 * to parse is logged and skipped, and the rest are still read.
	 */
	@Override
	public void readServerCommands() {
		serverCommands = new ServerCommands();
		ServerCommand cmd;
		List<BrowserControlSet> browserControlList = getWorkflow().getPeigCoreEnv().getStore().getBrowserControl();
		int tmpSetup = 0;
		providers = new ArrayList<Provider>();
		for ( BrowserControlSet browserControlSet :  browserControlList)
		{
            try 
            {
            	cmd = parseCommand( browserControlSet.getBcValue() );
            	
	            if (cmd != null)
	            {
	            	// Disabled, user, default and template commands are never inserted. Marking
	            	// them disabled makes addProviderFromBrowserControl return without adding a
	            	// provider.
	            	if (cmd.isDisabled() || cmd.getType() == ControlType.USER || cmd.getType() == ControlType.USER_TEST || cmd.getType() == ControlType.DEFAULT || cmd.getType() == ControlType.TEMPLATE)
					{
	            		cmd.setDisabled(true);
	            		addProviderFromBrowserControl(cmd, new String(browserControlSet.getBcSpid()));
	            		continue;
					}
	            	// tmpSetup ends as 2 if any PROOFING control exists, whatever the order.
	            	// WORKSPACE only raises it from 0 to 1.
	            	if (cmd.getType() == ControlType.PROOFING)
					{
	            		tmpSetup = 2;
						continue;
					}
	            	if (cmd.getType() == ControlType.WORKSPACE)
					{
	            		proofUrl = cmd.getUrl();
	            		if ( tmpSetup == 0)
	            		{
	            			tmpSetup = 1;
	            		}
						continue;
					}
	            	cmd.setName( browserControlSet.getBcId() );
	            	cmd.setSpid( new String( browserControlSet.getBcSpid() ) );
					serverCommands.insertOrUpdate( cmd );
					addProviderFromBrowserControl(cmd, new String( browserControlSet.getBcSpid() ) );
	            }						
	        } 
	        catch (Exception e) 
	        {
	        	Log.e("WebGuiPrototype", e);
	        }
		}
		Log.d("WebGuiPrototype", "Setup: " + getPrefs().getSetup() + " > " + tmpSetup );
		// isFilteredUrl treats every URL as filtered while this value is below 2.
		getPrefs().setSetup( tmpSetup );
	}
	
	public void addProviderFromBrowserControl(ServerCommand cmd, String scope)
	{
		// Only BROWSER and INDIVIDUAL commands become providers. An empty icon leaves the
		// provider's image unset.
		if (cmd.getType() == ControlType.BROWSER || cmd.getType() == ControlType.INDIVIDUAL)
		{
			if (cmd.getType() == ControlType.USER || cmd.getType() == ControlType.USER_TEST)
			{
				return;
			}
			if ( cmd.isDisabled() )
			{
				return;
			}
			Provider provider = new Provider();
			provider.setName( cmd.getDisplayName() );
			provider.setKey( cmd.getName() );
			provider.setUrl( cmd.getUrl() );
			if (cmd.getIcon() != null && !"".equals(cmd.getIcon() ))
			{
				provider.setImage( cmd.getIcon() );
			}
			provider.setScope( scope );
			providers.add(provider);
		}
	}

	/**
	 * True keeps the URL out of browser history and stored tab sessions. This covers null, binder
	 * URLs, every URL before setup reaches 2, matches of a BROWSER_TITLE regex, and preauth
	 * redirect URLs.
	 */
	public boolean isFilteredUrl(String url) 
	{
		if (url == null)
		{
			return true;
		}
		if ( url.indexOf("dralenia-binder") > -1)
		{
			return true;
		}
		if ( getPrefs().getSetup() < 2 )
		{
			return true;
		}
		for (ServerCommand cmd : getServerCommands().getServerCommands() )
		{
    		if ( cmd.getType() == ControlType.BROWSER_TITLE )
			{
				if ( checkRegex( cmd.getUrl() , url ))
				{
					return true;
				}
    		}else
    		if (cmd.getType() == ControlType.COMMAND || cmd.getType() == ControlType.TEMPLATE)
    		{
	    		for( ServerMethod method : cmd.getMethods().getList() )
	    		{
	    			if ( method.getType() == CommandType.PREAUTH  )
	    			{
						if ( checkRegex( method.getUrlRedirect() , url )  )
						{
							return true;
						}    				        				
	    			}    				
	    		}    		
    		}
		}
		return false;
	}
	
	private long preauthTimer = -1;
	private String preauthReturnUrl = null;
	private ServerMethod preauthMethod;
	/**
	 * Returns the first PREAUTH method of a COMMAND or TEMPLATE whose URL regex matches. Methods
	 * at level 2 are skipped.
	 */
	public ServerMethod getPreAauth(String url)
	{
		if ( url == null )
		{
			return null;
		}
		// A timer of -1 means no preauth redirect has started. Once restoreTabSessions sets it to
		// the current time, it stays below now + 10 s, so every later lookup returns null.
		if ( preauthTimer > 0 && preauthTimer < System.currentTimeMillis() + 10000)
		{
			return null;
		}
		for (ServerCommand cmd : getServerCommands().getServerCommands() )
		{
    		if ( cmd.getType() == ControlType.COMMAND || cmd.getType() == ControlType.TEMPLATE  )
    		{
	    		for( ServerMethod method : cmd.getMethods().getList() )
	    		{
		    		if ( method.getType() == CommandType.PREAUTH && method.getLevel() != 2 )
		    		{
		    			if ( checkRegex( method.getUrl() , url ) )
		    			{
		    				return method;
		    			}
		    		}    				
	    		}   
    		}
		}
		return null;
	}
	
	/**
	 * True only after restore started a preauth redirect and the URL matches that method's check
	 * regex.
	 */
	public boolean isAfterPreAuth(String url)
	{
		if ( url == null || preauthReturnUrl == null || preauthMethod == null)
		{
			return false;
		}
		if ( checkRegex( preauthMethod.getUrlCheck(), url ) )
		{
			return true;
		}
		return false;
	}
	
	public ServerMethod getBrowserExt(String url)
	{
		if ( url == null )
		{
			return null;
		}
		for (ServerCommand cmd : getServerCommands().getServerCommands() )
		{
    		if ( cmd.getType() == ControlType.COMMAND)
    		{
	    		for( ServerMethod method : cmd.getMethods().getList() )
	    		{
	    			if ( method.getType() == CommandType.BROWSER_EXT )
	    			{
	    				if ( checkRegex( method.getUrl() , url ) )
	    				{
	    					return method;
	    				}
	    			}    				
	    		}    		
    		}
		}
		return null;
	}
	
	
	/**
	 * Filtered URLs are not recorded. The bookmark is updated only when an icon is given.
	 */
	public void addBrowserHistory(String title, String url, String icon) 
	{		
		boolean isFiltered = isFilteredUrl(url);
		if (isFiltered)
		{
			return;
		}
		persistence.addBrowserHistory(title, url, icon);
 
		if (icon != null )
		{
			persistence.updateBookmark( title, url, icon);
		}
	}
	
	/**
	 * Bookmarks are searched first by exact description, then providers by exact name, ignoring
	 * case, so "Mail" matches "mail". Returns null for empty input or no match.
	 */
	protected String findUrl(String searchStr) 
	{	
		String ret = null;		
		//search in the bookmarks
		if ( searchStr == null || "".equals(searchStr))
		{
			ret = null;
		}
		else
		{
			searchStr = searchStr.toLowerCase();
			for (Bookmark b : persistence.getBookmarks() )
			{
				if ( b.getDescription() != null && searchStr.equals( b.getDescription().toLowerCase() ) )
				{
					ret = b.getUrl();
					return ret;
				}
			}
		}
		
		if ( ret == null )
		{
			// search in the Providers List
			if ( searchStr == null || "".equals(searchStr))
			{
				ret = null;
			}
			else
			{
				searchStr = searchStr.toLowerCase();
				for ( Provider p : providers )
				{
					if ( p.getName() != null && searchStr.equals( p.getName().toLowerCase() ) )
					{
						ret = p.getUrl();
						return ret;
					}
				}
			}
		}
		return ret;
	}


	
	/**
	 * The LinkedHashMap keeps tab order. Filtered URLs, such as preauth redirects, are skipped so
	 * restore does not reopen them.
	 */
	public void storeTabSessions() 
	{		
		ArrayList<SessionVO> list = new ArrayList<SessionVO>();
		SessionVO sess;
		LinkedHashMap<String, Tab> tabs = getTabControl().getTabs();
		Log.d("WebGuiPrototype", ".storeTabSessions " + tabs.size());
		//Tabs
		for (String key : tabs.keySet() )
		{
			Tab tab = tabs.get(key);
			//filter out preauth
			if ( !isFilteredUrl( tab.getUrl() ) )
			{
				sess = new SessionVO( key, tab.getUrl(), tab.getTitle(), getTabControl().isCurrent(tab) ); 
				list.add( sess );
			}
		}

		persistence.storeTabSessions(list);
	}

	/**
	 * Replaces all tabs with shadow tabs from the stored sessions. It blocks the calling thread,
	 * polling every 100 ms, until each tab's browser exists.
	 */
	public void restoreTabSessions() 
	{		
		ArrayList<SessionVO> list = persistence.getSessions();
		Log.d("WebGuiPrototype", ".restoreTabSessions " + list.size());
		
		getTabControl().getTabs().clear();
		Tab act = null;
		Tab last = null;
		for ( SessionVO s : list )
		{
			Tab tab = getTabControl().addShadowTab( s.getUrl() );
			//wait until the tab's browser has been created
			while (tab.getBrowser() == null)
			{
				try {
					Thread.sleep(100);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
			}
			Log.d("restored tab: " + s.getUrl());
			if ( s.isActive() )
			{
				Log.d("active tab: " + tab.getIndex());
				act = tab;
			}
			last = tab;
		}
		
		// With no stored active flag, the last restored tab becomes current.
		if ( act == null )
		{
			act = last;
		}

		if ( act != null && act.getUrl() != null )
		{
			act.setShadow(false);
			getTabControl().selectTab(act.getIndex());
			// A matching preauth URL is not loaded directly. The redirect loads first, and the
			// return URL and method are kept for isAfterPreAuth.
			if ( getPreAauth( act.getUrl() ) != null)
			{
				Log.d("WebGuiPrototype", "Preauth url: " + act.getUrl() );
				ServerMethod method = getPreAauth( act.getUrl() );
				preauthReturnUrl = act.getUrl();
				preauthMethod = method;
				preauthMethod.setLevel( 1 );
				preauthTimer = System.currentTimeMillis();
				Log.d("WebGuiPrototype", "Preauth redirect: " + method.getUrlRedirect() );
				loadPage( method.getUrlRedirect() );
			}
			else 
			{
				loadPage( act.getUrl() );
			}
		}
		refreshResources();
	}

	/**
	 * UBC methods
	 */
	
	protected void editControls() {
		
	}
	
	
	public String getUbcIdSelector() {
		return ubcIdSelector;
	}


	public void setUbcIdSelector(String ubcIdSelector) {
		this.ubcIdSelector = ubcIdSelector;
	}
	protected String ubcIdSelector = null;
	
	
	/**
	 * The variable is either an action (TEST, SAVE, DELETE) or a field name (login, password,
	 * button).
	 */
	public void saveUserCommand( String variable, String elementId )
	{
		saveUserCommand( variable, elementId, null );
	}

	public void saveUserCommand( String variable, String elementId, String attrName )
	{
		ServerMethod method;
		ServerCommand cmd = getUserCommand();
		if ( cmd != null )
		{
			// Only the first method of an existing user command is handled before storing and
			// returning.
			for (Iterator<ServerMethod> iterator = cmd.getMethods().getList().iterator(); iterator.hasNext();) 
			{
				method = iterator.next();
				if ( "TEST".equals(variable) )
				{
					cmd.setType(ControlType.USER_TEST);
					// TEST clears both the cached script and its time. SAVE clears only the
					// script.
					method.setCachedScript(null);
					method.setCachedScriptTime(0);
				}else
				if ( "SAVE".equals(variable) )
				{
					cmd.setType(ControlType.USER_TEST);
					method.setCachedScript(null);
				}else
				if ( "DELETE".equals(variable) )
				{
					return;
				}
				else
				{
					editMethod( method, variable, elementId, attrName );
				}					
				getServerCommands().insertOrUpdate(cmd);
				return;
			}
		}
		
		//create new command
		cmd = new ServerCommand();
		cmd.setType( ControlType.USER );
		cmd.setName( StringUtils.parseServerAddress(  getContentUrl() ) );
		cmd.setDisplayName( "User: " + StringUtils.parseServerAddress(  getContentUrl() ) );
		cmd.setUrl( getContentUrl() );
		cmd.setSpid( StringUtils.parseServerAddress(  getMyPeigAddress() ) );
		cmd.setSecurity(1);
		cmd.setIcon(  getBrowserIcon() );
		method = new ServerMethod();
		method.setUrl(  getContentUrl() );
		method.initCustomScript();		
		method.setType( CommandType.LOGIN );
		cmd.setMethods( new ServerMethods() );
		cmd.setVariables( new ServerVars() );
		ServerVar var = new ServerVar();
		var.setName("login");
		var.setText("login");
		cmd.getVariables().getList().add(var);
		var = new ServerVar();
		var.setName("password");
		var.setText("password");
		cmd.getVariables().getList().add(var);
		cmd.getMethods().getList().add(method);
		editMethod( method, variable, elementId, attrName );
		getServerCommands().insertOrUpdate(cmd);
	}

	/**
	 * Maps field names to custom script indexes 0, 1 and 2 and then reprocesses the script. Other
	 * names change nothing.
	 */
	private void editMethod( ServerMethod method, String variable, String elementId, String attr )
	{
		int i = -1;

		if ( "login".equals(variable) )
		{
			i = 0;
		}else
		if ( "password".equals(variable) )
		{
			i = 1;
		}else
		if ( "button".equals(variable) )
		{
			i = 2;
		}else
		{
			return;
		}
		method.setCustomScript( i, elementId, attr);
		method.processCustomScript();		
	}
	
	/**
	 * Returns the first USER or USER_TEST command. Only that one is edited by the dialog.
	 */
	public ServerCommand getUserCommand()
	{
		for ( ServerCommand cmd : getServerCommands().getServerCommands() ) 
		{
			if ( cmd.getType() == ControlType.USER || cmd.getType() == ControlType.USER_TEST)
			{
				return cmd;
			}
		}
		return null;
	}

	protected String getBrowserIcon() {
		return null;
	}

	private String proofUrl = null;

	
	/**
	 * Setting setup to 0 makes isFilteredUrl filter every URL until commands are read again.
	 */
	@Override
	public void wipe() 
	{
		proofUrl  = null;
		search = "";
		searchPosition = 0;
		getPrefs().setSetup(0);
		clearContentCache();
		
		getServerCommands().getServerCommands().clear();
		ArrayList<SessionVO> list = new ArrayList<SessionVO>();
		persistence.storeTabSessions(list);
		persistence.wipeData();
		saveSettings();
		screenType = PeigCommand.WELCOME;
		lastScreen = PeigCommand.WELCOME;
		try {
			// The tabs are copied to an array because closeTab changes the map during the loop.
			// Exceptions are ignored so refreshResources still runs.
			for (Object t : getTabControl().getTabs().values().toArray() )
			{
				Tab tt = (Tab)t;
				closeTab( tt.getIndex() );
			}
		}
		catch (Exception e) {
		}
		refreshResources();
	}
	public String getFileCss() {
		return fileCss;
	}


	public void setFileCss(String fileCss) {
		this.fileCss = fileCss;
	}


	public String getFileJs() {
		return fileJs;
	}


	/**
	 * The CATALOG_ADDRESS placeholder is replaced when the script is set. A null script is stored
	 * as is.
	 */
	public void setFileJs(String fileJs) {
		if ( fileJs != null )
		{
			fileJs = StringUtils.replace( fileJs, "CATALOG_ADDRESS", getCatalogAddress());
		}
		this.fileJs = fileJs;
	}


	public String getFilejQuery() {
		return filejQuery;
	}
	public void setFilejQuery(String filejQuery) {
		this.filejQuery = filejQuery;
	}
	public String getFileSprite() {
		return fileSprite;
	}
	public void setFileSprite(String fileSprite) {
		this.fileSprite = fileSprite;
	}
	/**
	 * An index outside the list throws IndexOutOfBoundsException.
	 */
	public byte[] getFileFont(int index) {
		return fileFont.get(index);
	}
	public void addFileFont( byte[] font) {
		// Null entries are ignored, so indexes count only the fonts actually added.
		if (font == null)
		{
			return;
		}
		this.fileFont.add(font);
	}	
	
	public byte[] getFileImg(int index) {
		return fileImg.get(index);
	}
	public void addFileImg( byte[] img) {
		if (img == null)
		{
			return;
		}
		this.fileImg.add(img);
	}


}
