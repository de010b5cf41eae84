package com.dralenia.env;

import com.dralenia.common.log.Log;
import com.dralenia.common.util.StringUtils;
import com.dralenia.peig.persistence.Bookmark;
import com.dralenia.peig.persistence.Provider;
import com.dralenia.util.encoding.Base64;
import com.dralenia.util.res.PeigRes;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Builds each Peig screen as one HTML document string from the current screen type, setup level,
 * tabs and search state. Subclasses fill in hooks such as checkSystem and htmlAndroidUpdate.
 */
public abstract class WebGuiPrototype extends WebGuiBase {

	protected PeigCommand screenType = PeigCommand.MAIN;

	protected PeigCommand lastScreen = PeigCommand.MAIN;
	
	List<Provider> providers = new ArrayList<Provider>();

	
	protected String dialog = null;

	private PeigRes peigRes;

	String search = "";

	int searchPosition = 0;
	
	protected TabControl tabControl;

	/*
	 * Page loaded on the welcome screen while the setup is not finished
	 * */
	private String proofUrl = null;

	/**
	 * Synchronized because rendering reads the screen state and may rewrite screenType.
	 */
	@Override
	public synchronized String renderScreen() {
		Log.d(WebGuiPrototype.class.getSimpleName() + "", "Render screen, screenType=" + screenType + " last screen=" + lastScreen);
		StringBuilder sb = new StringBuilder();
		
		sb.append("<html>");
		sb.append("<head>");
		sb.append("<meta charset=\"UTF-8\" />");
		sb.append("<meta name=\"viewport\" content=\"width=device-width, initial-scale=1, minimum-scale=1.0, maximum-scale=1.0, user-scalable=no\" />");
		sb.append(manageStyle());
		
		sb.append("</head>");
		
		sb.append("<body id='peig-" + screenType.name().toLowerCase() + "' class=''>");
		
		// && binds tighter than ||, so server commands are read on MAIN while setup is below 2,
		// and on every screen while setup equals exactly 1.
		if (getPrefs().getSetup() < 2 && screenType == PeigCommand.MAIN || getPrefs().getSetup() == 1) {
			readServerCommands();
		}
		
		if (screenType == PeigCommand.MAIN) {
			checkSystem();
		}
		
		// This redirect runs after checkSystem, so the system check still happens during setup. It
		// also overwrites the screenType field, so later renders stay on WELCOME until something
		// sets the screen again.
		if (getPrefs().getSetup() < 2 && screenType == PeigCommand.MAIN) {
			screenType = PeigCommand.WELCOME;
		}
		
		// The proof page is loaded only on the welcome screen while setup is below 2, and only if
		// a proof URL was set.
		if (screenType == PeigCommand.WELCOME && getPrefs().getSetup() < 2 && proofUrl != null) {
			loadPage(proofUrl);
		}
		
		sb.append(htmlTopBar());
		
		
		if (screenType == PeigCommand.MAIN) {
			sb.append("<div class='app-container'>");
			sb.append(htmlMain());
			sb.append("</div>");
		} else if (screenType == PeigCommand.WELCOME) {
			sb.append(htmlWelcome());	
		} else if (screenType == PeigCommand.WORKSPACE) {
			sb.append(htmlWorkspace());

		} else if (screenType == PeigCommand.SETTINGS) {
			sb.append(htmlSettings());	
		} else if (screenType == PeigCommand.DOWNLOADS ) {
			sb.append("<div id='downloads'>");
			sb.append(htmlDownloads());
			sb.append("</div>");
		} else if (screenType == PeigCommand.TABS_MOBILE ) {
			sb.append(htmlTabsMobile());
		} else if (screenType == PeigCommand.SCAN ) {
			// nothing to do
		} else if (screenType == PeigCommand.AUTH) {
			if (dialog != null) {
				sb.append(updateDialog());
			} else {
				sb.append(htmlWorking());
			}
		} else if (screenType == PeigCommand.WORKING) {
			sb.append(htmlWorking());
		} else if (screenType == PeigCommand.FINISH) {
			sb.append(htmlFinish());
		} else if (screenType == PeigCommand.BROWSER ) {
			sb.append("<style>body, #top-bar {overflow: hidden!important;}</style>");
		} else if (screenType == PeigCommand.MYPEIG ) {
		} else if (screenType == PeigCommand.UBC_SHOW_DIALOG) {
			sb.append(htmlUBCDialog());
		} else if (screenType == PeigCommand.ANDROID_UPDATE) {
			sb.append(htmlAndroidUpdate());
		} 
		
		sb.append(manageJs());
		
		sb.append("</body>");
		sb.append("</html>");
		
		// Local switch. Set it to true to log the full generated page.
		boolean FULL_LOG = false; 
		if (FULL_LOG) {
			Log.d(WebGuiPrototype.class.getSimpleName() + "", sb.toString());
		}
		return sb.toString();
	}

	
	
	
	/**
	 * Hook run only when MAIN is requested, before any setup redirect. It does nothing by default.
	 */
	protected void checkSystem() {
		
	}
	
	
	
	protected String htmlAndroidUpdate() {
		return "";
	}

	public  String manageStyle() {
		return "<link rel='stylesheet' href='style.css'>";
	}

	
	public String manageJs() {
		StringBuilder sb = new StringBuilder();
		sb.append("<script src='peig.js' type='text/javascript'></script>");
		if (screenType == PeigCommand.DOWNLOADS) {
			// The downloads screen starts its refresh script as soon as the page loads.
			sb.append("<script>downloadRefresh();</script>");
		}
		return sb.toString();
	}

	
	protected String htmlCall (PeigCommand cmd) {
		// Builds an onclick that sends the command name to callPeig. The handler returns true.
		return " onclick='callPeig(\"" + getPeigDirective() + "?command=" + cmd.name() + "\"); return true;' ";
	}
	
	protected String htmlCall (PeigCommand cmd, String value) {
		// stopPropagation keeps a click on a nested control from also firing its container's
		// handler. For example, the close span inside a tab div closes the tab without also
		// activating it.
		return " onclick='event.stopPropagation(); callPeig(\"" + getPeigDirective() + "?command=" + cmd.name() + "&VALUE=" + value + "\"); return true;' ";
	}
	
	protected String htmlHref (String url) {
		return " href='https://load?" + escapeHtml(url) + "' ";
	}

	/**
	 * Escapes both quote kinds, because the generated attributes use single quotes and the entity
	 * text uses double quotes. Null input returns null.
	 */
	private static String escapeHtml(String s) {
		if (s == null) {
			return null;
		}
		StringBuilder out = new StringBuilder(s.length());
		for (int i = 0; i < s.length(); i++) {
			char c = s.charAt(i);
			switch (c) {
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
	 * Base64 output has no characters that need HTML escaping, so it is inserted directly.
	 */
	protected String htmlImage(byte[] iconData, String css) {
		return "<img class='" + css + "' src='data:image/png;base64," + Base64.encode(iconData) + "' />";
	}


	/**
	 * A null image string gives an empty data URI. Non-null data is escaped because it goes inside
	 * a quoted attribute.
	 */
	protected String htmlImage(String data, String css) {
		if (data == null) {
			data = "";
		}
		return "<img class='" + css + "' src='data:image/png;base64," + escapeHtml(data) + "' />";
	}
	


	protected String htmlMain() {
		StringBuilder sb = new StringBuilder();
		
		sb.append("<div id='main-normal'>");
		
		sb.append(htmlMainMenuBookmark());
		
		// A null provider list and an empty one both render the empty menu.
		if (providers == null || providers.size() == 0) {
			sb.append(htmlMainMenuEmpty());
		} else {	
			sb.append(htmlMainMenuIcons());
		}
		sb.append("</div>");
		
		
		sb.append("<div id='main-search' class='hidden d-flex justify-content-center'>");
		sb.append("</div>");
		
		return sb.toString();
	}
	
	


	protected String htmlTopBar() {

		StringBuilder sb = new StringBuilder();

		boolean forward = true;
		boolean showAddress = true; 
		// title is set only on WELCOME and WORKSPACE. When set, htmlTabs shows it in place of
		// every tab's own title.
		String title = null;
	
		
		if (screenType == PeigCommand.WELCOME) {
			forward = false;
			showAddress = false;
			
			title = "Welcome to Peig";
		} else if (screenType == PeigCommand.WORKSPACE) {
			forward = false;
			showAddress = false;
			
			title = "Join workspace";
		} else {
			// The address field stays disabled on every screen until setup reaches 2.
			if (getPrefs().getSetup() < 2) {
				showAddress = false;
			}
		}


		boolean isBrowser = (screenType == PeigCommand.BROWSER);

		// AUTH and FINISH override the browser state. They clear isBrowser and the address, remove
		// the back command, and disable reload, tabs, downloads and settings.
		boolean isAuth = (screenType == PeigCommand.AUTH || screenType == PeigCommand.FINISH);
		if (isAuth) {
			isBrowser = false;
			showAddress = false;
		}
		
		// Tabs can be opened, closed and bookmarked only once setup is at least 2, and never while
		// authenticating or scanning.
		boolean canManageTabs = (!isAuth && getPrefs().getSetup() >= 2 && screenType != PeigCommand.SCAN);
		
		
		sb.append("<div id='top-bar' class='bg-black p-1'>");

		sb.append("<div class='toolbar '>");
		sb.append("<div class='toolbar__section '>");

		String hide = "";
		// In portrait, the navigation buttons get a hiding class.
		if (!isLandscape()) {
			hide = " app-button-hide ";
		}
		
		PeigCommand backCmd = null;
		
		if (screenType == PeigCommand.WORKSPACE) {
			backCmd = PeigCommand.WELCOME;
		} else if (isBrowser) {
			backCmd = PeigCommand.BROWSER_BACK;
		} else if (screenType == PeigCommand.MAIN) {
			
		} else if (screenType == PeigCommand.SCAN) {
			backCmd = PeigCommand.STOP_SCAN;
		} else if (screenType == PeigCommand.SETTINGS) {
			backCmd = PeigCommand.BROWSER_BACK;
		} else if (screenType == PeigCommand.DOWNLOADS) {
			backCmd = PeigCommand.BROWSER_BACK;
		}
		
		// This runs last, so it wins over any back command chosen above.
		if (isAuth) {
			backCmd = null;
		}
		
		if (backCmd != null) { 
			sb.append("<span class='app-button " + hide + "clickable ' " + htmlCall(backCmd) + " >");
			sb.append("<svg><use xlink:href='sprite.svg#icon-chevron-left'></use></svg>");
			sb.append("</span>");
		} else {
			sb.append("<button class='app-button  disabled " + hide + "' disabled>");
			sb.append("<svg><use xlink:href='sprite.svg#icon-chevron-left'></use></svg>");
			sb.append("</button>");
		}
		
		
		if (forward && canGoForward()) {
			sb.append(" <span class='app-button " + hide + "clickable ' " + htmlCall(PeigCommand.BROWSER_FORWARD) + " >");
			sb.append("<svg><use xlink:href='sprite.svg#icon-chevron-right'></use></svg>");
			sb.append("</span>");
		} else {
			sb.append(" <button class='app-button " + hide + " disabled '  disabled  >"); 
			sb.append("<svg><use xlink:href='sprite.svg#icon-chevron-right'></use></svg>");
			sb.append("</button>");
		}

		
		if (!isBrowser && isAuth) {
			sb.append(" <button class='app-button " + hide + " disabled ' disabled >"); 
			sb.append("<svg><use xlink:href='sprite.svg#icon-refresh'></use></svg>");
			sb.append("</button>");
		} else {
			sb.append(" <span class='app-button " + hide + "clickable ' " + htmlCall(PeigCommand.BROWSER_RELOAD) + " >");
			sb.append("<svg><use xlink:href='sprite.svg#icon-refresh'></use></svg>");
			sb.append("</span>");
		}



		sb.append("</div>"); // <!--  end .toolbar__section  -->

		String disabled = "";
		if (!showAddress) {
			disabled = "disabled";
		}
		sb.append("<div class='toolbar__section  toolbar__section--address'>");
		if (screenType == PeigCommand.SCAN) {
			sb.append(" <h5 class=''>");

			sb.append(peigRes.get_qr_scan());
			sb.append("</h5>");
		} else if (isBrowser ) {
			
			
			
			String searchBarUrl = getLastUrl();
			if (searchBarUrl == null) {
				searchBarUrl = "";
			}
			
			Bookmark bookmark = persistence.findBookmark(searchBarUrl);
			boolean starred = (bookmark == null ? false : true);
			
			
			sb.append("<label class='addressbar '>");
			
			sb.append("<span style='padding-top:10px;padding-bottom:10px; padding-right: 40px;' id='bookmark' ");
			if (canManageTabs) {
				sb.append(" class = 'clickable '");
				// Returns false after sending the bookmark command and calling bookmark().
				sb.append(" onclick='event.stopPropagation(); callPeig(\"" + getPeigDirective() + "?command=" + PeigCommand.BROWSER_BOOKMARK.name() + "\"); bookmark(); return false;' ");
			} else {
				sb.append(" class = ''");
			}
			sb.append( ">");
			// The filled star shows whenever the URL is bookmarked, even if tabs can't be managed.
			// The empty star appears only when the user can add one.
			if (starred) {
				sb.append("<span class=\"addressbar__icon\"><svg><use xlink:href='sprite.svg#icon-star-full'></use></svg></span>");
			} else if (canManageTabs) {
				sb.append("<span class=\"addressbar__icon\"><svg><use xlink:href='sprite.svg#icon-star'></use></svg></span>");
			}
			sb.append("</span>");

			
			
			// Text being typed in the search field takes precedence over the page URL.
			String displayUrl = searchBarUrl;
			if (search != null && !"".equals(search)) {
				displayUrl = search;
			} else {
				displayUrl = searchBarUrl;
			}
			
			// only the first enabled browser title command is checked
			String placeholder = getPeigRes().get_search();
			// A match blanks the address field and shows the command's display name as the
			// placeholder. The loop stops at the first enabled BROWSER_TITLE command whether or
			// not it matched.
			for (ServerCommand x : getServerCommands().getServerCommands()) {
				if (x.getType() == ControlType.BROWSER_TITLE && !x.isDisabled()) {
					if (searchBarUrl.indexOf(x.getUrl()) > -1) {
						displayUrl = "";
						placeholder = x.getDisplayName();
					}
					break;
				}
			}
			
			sb.append(" <input id='peig-search' " + disabled + " onInput='openSearch(event);' onkeyup='openPage(event);'  type='url' value='" + escapeHtml(displayUrl) + "' " + "placeholder='" + escapeHtml(placeholder) + "' class='text-center addressbar__input' " + "autocomplete='off' ");
			sb.append(">");
			sb.append("<span class='addressbar__close ' onclick='clearSearch();'>");
			sb.append("<svg><use xlink:href='sprite.svg#icon-close'></use></svg>");
			sb.append("</span>");
			sb.append("</label>");
		} else {
			sb.append("<label class=\"addressbar\">");

			sb.append(" <input id='peig-search' " + disabled + " data-search='" + escapeHtml(search) + "' data-search-pos='" + searchPosition + "' onInput='openSearch(event);' onkeyup='openPage(event);'  type='url' placeholder='" + escapeHtml(getPeigRes().get_search()) + "' class='text-center addressbar__input' ");
			if (search != null) {
				sb.append(" value='" + escapeHtml(search) + "' ");
			}
			sb.append("/>");
			sb.append("<span class='addressbar__close ' onclick='clearSearch();'>");
			sb.append("<svg><use xlink:href='sprite.svg#icon-close'></use></svg>");
			sb.append("</span>");
			sb.append("</label>");
		}
		sb.append("</div>"); // end .toolbar__section




		sb.append("<div class='toolbar__section '>");

		// In portrait, the tab switcher is a separate screen. On that screen the plus button
		// reopens the last URL, or MAIN when there is none.
		if (!isLandscape()) {
			if (!isAuth) {
				if (screenType != PeigCommand.TABS_MOBILE) {
					sb.append("<span class='app-button clickable ' " + htmlCall(PeigCommand.TABS_MOBILE) + " >");
					sb.append("<svg><use xlink:href='sprite.svg#icon-plus-squared'></use></svg>");
					sb.append("</span>");
				} else {
					//  create new main tab
					if (getLastUrl() != null) {
						sb.append("<a class='app-button clickable ' " + htmlHref(getLastUrl())+ ">");
						sb.append("<svg><use xlink:href='sprite.svg#icon-plus-squared'></use></svg>");
						sb.append("</a>");
					} else {
						sb.append("<span class='app-button clickable ' " + htmlCall(PeigCommand.MAIN) + " >");
						sb.append("<svg><use xlink:href='sprite.svg#icon-plus-squared'></use></svg>");
						sb.append("</span>");
					}
				}
			} else {
				sb.append(" <span class='app-button  disabled '>");
				sb.append("<svg><use xlink:href='sprite.svg#icon-plus-squared'></use></svg>");
				sb.append("</span>");
			}
		}

		if (!isAuth) {
			sb.append("<span class='app-button clickable ' " + htmlCall(PeigCommand.DOWNLOADS) + " >");
			sb.append("<svg><use xlink:href='sprite.svg#icon-downloads'></use></svg>");
			sb.append("</span>");
			
			sb.append("<span class='app-button clickable ' " + htmlCall(PeigCommand.SETTINGS) + " >");
			sb.append("<svg><use xlink:href='sprite.svg#icon-dots'></use></svg>");
			sb.append("</span>");
		} else {
			sb.append(" <span class='app-button  disabled '>");
			sb.append("<svg><use xlink:href='sprite.svg#icon-dots'></use></svg>");
			sb.append("</span>");
		}
		sb.append("</div>"); // end .toolbar__section

		sb.append("</div>"); // end .toolbar

		// In landscape, the tab bar is drawn inside the top bar instead.
		if (isLandscape()) {
			sb.append(htmlTabs(title, canManageTabs));
		}

		sb.append("</div>"); // end #top-bar

		return sb.toString();
		
	}
	



	protected String htmlTabs(String title, boolean canManageTabs) {
		
		StringBuilder sb = new StringBuilder();
		
		// With no tabs, nothing is emitted, including no add-tab button.
		if (getTabControl().count() > 0) {
			sb.append("<div class='tabsbar '>");
			
			for (Map.Entry<String, Tab> set : getTabControl().getTabs().entrySet()) {
				
				Tab tab = set.getValue();
				String tmpClass = "";
				String tmpTitle = title;

				if (tmpTitle == null) {
					tmpTitle = tab.getTitle();

					// Titles of pages with these markers are shown as a generic authenticating
					// label instead of the page title.
					if (tmpTitle != null && (tmpTitle.indexOf("dralenia-binder") > -1 || tmpTitle.indexOf("dralenia-onboard") > -1  || tmpTitle.indexOf("authenticateCheck") > -1 )) {
						tmpTitle = "Authenticating ...";
					}

					// Null or blank titles fall back to the localized new-tab string.
					if (tmpTitle == null || tmpTitle.trim().length() == 0 ) {
						tmpTitle = peigRes.get_new_tab();
					}
				}
				
				if (canManageTabs) {
					tmpClass += "clickable ";
				}
				
				// Tabs are matched by index with equals, so the active marker depends on index
				// equality rather than on object identity.
				if (tabControl.getCurrent().getIndex().equals(tab.getIndex())) {
					tmpClass += " tabsbar__tab--active  ";
				}

				sb.append("<div " + htmlCall(PeigCommand.ACTIVATE_BROWSER_TAB, "" + tab.getIndex()) + " class='app-button tabsbar__tab " + tmpClass + "'>");
				if (tab.getIcon() != null && !"".equals(tab.getIcon())) {
					sb.append(htmlImage(tab.getIcon(), ""));
				} else {
					sb.append("<svg><use xlink:href='sprite.svg#icon-cube'></use></svg>");
				}
				sb.append("<span>");
				sb.append(escapeHtml(tmpTitle));
				sb.append("</span>");
				
				if (canManageTabs) {
					sb.append("<span class=' tabsbar-close clickable ' " + htmlCall(PeigCommand.CLOSE_BROWSER_TAB, "" + tab.getIndex()) + " >");
					sb.append("<svg><use xlink:href='sprite.svg#icon-close'></use></svg>");
					sb.append("</span>");
				}
				sb.append("</div>"); // end div .tabsbar__tab
			}
			
			if (canManageTabs) {
				sb.append("<button class='app-button ' " + htmlCall(PeigCommand.ADD_BROWSER_TAB) + " ><svg><use xlink:href='sprite.svg#icon-plus'></use></svg></button>");
			}
			
			sb.append("</div>"); // end div .tabsbar
		}
				
		return sb.toString();
	}

	
	protected String htmlTabsMobile() {
		StringBuilder sb = new StringBuilder();

		sb.append("<div class='page-container bg-dark3 pt-2 pb-1'>");

		sb.append("<button class='btn btn-large ' " + htmlCall(PeigCommand.ADD_BROWSER_TAB) + " ><span class='btn__icon'><svg><use xlink:href='sprite.svg#icon-plus'></use></svg></span> <span class='btn__title'>Add tab</span></button>");
		sb.append("<div class='tab-items'>");
		sb.append("<div class='tab-items__content'>");
		

		for (Map.Entry<String, Tab> set : getTabControl().getTabs().entrySet()) {
			Tab tab = set.getValue();
			
			String tmpClass = "";
			String tmpTitle = tab.getTitle();
			// Only a null title falls back here, and it uses a fixed English label. An empty title
			// stays empty, unlike in htmlTabs.
			if (tmpTitle == null) {
				tmpTitle = "New tab";
			}

			if (getTabControl().isCurrent(tab)) {
				tmpClass = " tab-item--active";
			}
		
			sb.append("<div class='tab-item " + tmpClass + "'>");
				
			sb.append("<div class='tab-item__main clickable' " + htmlCall(PeigCommand.ACTIVATE_BROWSER_TAB, "" + tab.getIndex()) + ">");
			sb.append("<div class='tab-item__icon'>");
			if (tab.getIcon() != null && !"".equals(tab.getIcon())) {
				sb.append(htmlImage(tab.getIcon(), " tab-item__icon"));
			} else {
				sb.append("<svg><use xlink:href='sprite.svg#icon-cube'></use></svg>");
			}
			sb.append("</div>"); //   end div .tab-item__icon
			
			sb.append("<div class='tab-item__name '>");
			sb.append(escapeHtml(tmpTitle));
			sb.append("</div>"); //   end div .tab-item__name
			
			sb.append("</div>"); //   end div .tab-item__main

			sb.append("<div class='tab-item__close'>");
			// On the mobile list, every tab always has a close control, whether or not
			// canManageTabs would allow it.
			sb.append("<span class=' clickable ' " + htmlCall(PeigCommand.CLOSE_BROWSER_TAB, "" + tab.getIndex()) + " >");
			sb.append("close");
			if (getTabControl().isCurrent(tab)) {
				sb.append(" active tab");
			}
			sb.append("</span>");
			sb.append("</div>"); //   end div tab-item__close
			
			sb.append("</div>"); //  end div tab-item

			
		}
		
		sb.append("</div>"); //  end div tab-items__content

		
		sb.append("</div>"); //  end div tab-items
		sb.append("</div>"); //  end div container bg-dark3

		return sb.toString();
	}
	

	
	
	/**
	 * Construct search menu with bookmarks, history and providers
	 * @param url url whose "q" parameter filters the entries
	 * @return html of the search menu
	 */
	public String htmlMainSearch(String url) {
		StringBuilder sb = new StringBuilder();
		
		// With no url, or no "q" parameter, q stays null and every section lists entries up to the
		// limit. Matching ignores case because q and each field are lower-cased.
		String q = null;
		if (url != null) {
			UrlEntity urlEntity = UrlEntity.parse(url);
			HashMap<String, String> params = urlEntity.getParams();
			q = params.get("q");
		}
		if (q != null) {
			q = q.toLowerCase();
		}
		
		sb.append("<div class='app-sb'>");
		
		sb.append("<div class='app-sb__container'><div class='app-sb__title'>Boomarks</div></div>");
		sb.append("<div class='app-sb__divider'></div>");
		sb.append("<div class='app-sb__container'>");
		int total = 0;
		// When q is set, every bookmark and history entry must have a non-null URL, because
		// getUrl().toLowerCase() is called on it. Descriptions may be null.
		for (Bookmark x : persistence.getBookmarks()) {
			if (	q == null || 
					(x.getDescription() != null && x.getDescription().toLowerCase().indexOf(q) > -1) || 
					(x.getUrl().toLowerCase().indexOf(q) > -1)) {
				sb.append(htmlBookmark(x));
				total++;
			}
			// The check runs after the increment, so each section lists at most 6 matches. The 6th
			// match makes total 6, which is greater than 5.
			if (total > 5) {
				break;
			}
		}
		sb.append("</div>");

		sb.append("<div class='app-sb__divider mt-2'></div>");
		sb.append("<div class='app-sb__container'><div class='app-sb__title'>History</div></div>");
		sb.append("<div class='app-sb__container'>");
		total = 0;		
		for (Bookmark x : persistence.getHistory()) {
			if (	q == null || 
					(x.getDescription() != null && x.getDescription().toLowerCase().indexOf(q) > -1) || 
					(x.getUrl().toLowerCase().indexOf(q) > -1)) {
				sb.append(htmlBookmark(x));
				total++;
			}
			if (total > 5) {
				break;
			}
		}
		sb.append("</div>");
		

		sb.append("<div class='app-sb__divider mt-2'></div>");
		sb.append("<div class='app-sb__container mt-3'><div class='app-sb__title'>Workspace apps</div></div>");
		sb.append("<div class='app-sb__container'>");
		total = 0;
		for (Provider p : providers) {
			// When q is set, a provider's name and URL must be non-null. Its description may be
			// null.
			if (q == null || p.getName().toLowerCase().indexOf(q) > -1  || p.getUrl().toLowerCase().indexOf(q) > -1 || (p.getDescription() != null && p.getDescription().toLowerCase().indexOf(q) > -1)) {
				sb.append(htmlProdvider(p));
				total++;
			}
			if (total > 5) {
				break;
			}
		}
		sb.append("</div>");

		
		sb.append("</div>");
		
		return sb.toString();
	}
	
	
	protected String htmlBookmark(Bookmark p) {
		if (p.getUrl() == null) {
			return "";
		}
		String newUrl = StringUtils.replace(p.getUrl(), "http://", "");
		StringBuilder sb = new StringBuilder();
		sb.append("<a " + htmlHref(newUrl) + " class='app-sb__item  '>");
		newUrl = StringUtils.replace(newUrl, "https://", "");
		
		sb.append("<div class='app-sb__icon'>");
		if (p.getImage() != null) {
			sb.append(htmlImage(p.getImage(), ""));
		}
		
		sb.append("</div>"); // end div .app-sb__icon

		sb.append("<div class='app-sb__name'>");
		sb.append(escapeHtml(p.getDescription()));
		// A visit count is shown only when it is greater than 1.
		if (p.getCount() > 1) {
			sb.append(" (" + p.getCount() + ")");			
		}
		sb.append("</div>");
		
		sb.append("<div class='app-sb__desc'>");
		sb.append(escapeHtml(p.getUrl()));
		sb.append("</div>");
		
		sb.append("</a>");
		return sb.toString();
	}
	
	
	protected String htmlProdvider(Provider p) {
		if (p.getUrl() == null) {
			return "";
		}
		String newUrl = StringUtils.replace(p.getUrl(), "http://", "");
		StringBuilder sb = new StringBuilder();
		sb.append("<a " + htmlHref(newUrl) + " class='app-sb__item  '>");
		newUrl = StringUtils.replace(newUrl, "https://", "");
		
		sb.append("<div class='app-sb__icon'>");

		sb.append(htmlImage(p.getImage(), ""));
		
		sb.append("</div>"); // end div .app-sb__icon

		sb.append("<div class='app-sb__name'>");
		sb.append(escapeHtml(p.getName()));
		sb.append("</div>");
		
		sb.append("<div class='app-sb__desc'>");
		sb.append(escapeHtml(StringUtils.parseServerAddress(p.getUrl())));
		sb.append("</div>");
		
		sb.append("</a>");
		
		return sb.toString();
	}
	

}
