/* Scripts of the control page. PEIG sees every navigation of this page: a command is sent by
   navigating to http://peigdirective?... (callPeig). peig_pc.js follows this file. */

var PEIG = 'http://peigdirective';
var catalogAddress = 'CATALOG_ADDRESS';

/* Sends a command: the navigation reaches PEIG, which refreshes the page when needed. */
function callPeig(url) {
    // an enclosing link must not navigate as well (e.g. the trash button inside a favourite)
    var e = window.event;
    if (e && e.target && e.target.closest && e.target.closest('a')) {
        e.preventDefault();
    }
    location.href = url;
}

/* The star of the address bar: the command does the work, this only swaps the icon. */
function bookmark() {
    var use = document.querySelector('#bookmark use');
    if (use == null) {
        return;
    }
    var full = use.getAttribute('xlink:href').indexOf('icon-star-full') > -1;
    use.setAttribute('xlink:href', full ? 'sprite.svg#icon-star' : 'sprite.svg#icon-star-full');
}

/* Typing in the address field: on MAIN the suggestions are shown below it, on the other screens
   PEIG is asked to show MAIN with the typed text and caret kept (after a short pause in typing, so
   that keys typed while the page reloads are not lost). */
var searchTimer = null;

function openSearch(event) {
    var input = document.getElementById('peig-search');
    if (document.getElementById('main-search') == null) {
        clearTimeout(searchTimer);
        searchTimer = setTimeout(function () {
            var pos = input.selectionStart;
            if (pos == null) {
                pos = input.value.length;
            }
            callPeig(PEIG + '?websearch=' + encodeURIComponent(input.value) + '&position=' + pos);
        }, 400);
        return;
    }
    showSearch(input.value);
}

function showSearch(text) {
    var box = document.getElementById('main-search');
    var normal = document.getElementById('main-normal');
    if (box == null) {
        return;
    }
    if (text == '') {
        box.innerHTML = '';
        box.classList.add('hidden');
        if (normal) {
            normal.classList.remove('hidden');
        }
        return;
    }
    var req = new XMLHttpRequest();
    req.onload = function () {
        if (document.getElementById('peig-search').value != text) {
            return; // an older answer
        }
        box.innerHTML = req.responseText;
        box.classList.remove('hidden');
        if (normal) {
            normal.classList.add('hidden');
        }
    };
    req.open('GET', PEIG + '/peig-search?q=' + encodeURIComponent(text));
    req.send();
}

/* Enter in the address field opens the text: an address, a favourite or app name, or a web search. */
function openPage(event) {
    if (event.key != 'Enter' && event.keyCode != 13) {
        return;
    }
    clearTimeout(searchTimer);
    var text = document.getElementById('peig-search').value.trim();
    callPeig(PEIG + '?search=' + encodeURIComponent(text));
}

function clearSearch() {
    var input = document.getElementById('peig-search');
    if (input == null) {
        return;
    }
    var kept = input.getAttribute('data-search');
    input.value = '';
    showSearch('');
    if (kept != null && kept != '' && kept != 'null') {
        // PEIG still holds the typed text: let it drop it and return to the last screen
        callPeig(PEIG + '?search=');
        return;
    }
    input.focus();
}

function showStarredAll() {
    setHidden(document.querySelectorAll('.starred-div'), false);
    setHidden([document.getElementById('starred-all-button')], true);
    setHidden([document.getElementById('starred-hide-button')], false);
}

function hideStarredAll() {
    setHidden(document.querySelectorAll('.starred-div'), true);
    setHidden([document.getElementById('starred-all-button')], false);
    setHidden([document.getElementById('starred-hide-button')], true);
}

function toggleStarredConfig() {
    var list = document.querySelectorAll('.starred-item__options');
    for (var i = 0; i < list.length; i++) {
        list[i].classList.toggle('hidden');
    }
}

function setHidden(list, hidden) {
    for (var i = 0; i < list.length; i++) {
        if (list[i] == null) {
            continue;
        }
        if (hidden) {
            list[i].classList.add('hidden');
        } else {
            list[i].classList.remove('hidden');
        }
    }
}

/* Settings: n selects the panel #settings-page-n. n == -1 is the back link, whose second
   argument is the url-encoded last page ("null" when there is none). */
function showSettings(n, mobile) {
    if (n == -1) {
        if (mobile == null || mobile == 'null' || mobile == '') {
            callPeig(PEIG + '?command=BROWSER_BACK');
        } else {
            callPeig('https://load?' + decodeURIComponent(String(mobile).replace(/\+/g, ' ')));
        }
        return;
    }
    setHidden(document.querySelectorAll('.settings-right'), true);
    setHidden([document.getElementById('settings-page-' + n)], false);
}

/* Text answers. PEIG decodes the value twice (the query, then the answer), so it is encoded twice. */
function sendText() {
    sendTextOf('peig-text-input');
}

function confirmWorkspace() {
    sendTextOf('workspace-input');
}

function sendTextOf(id) {
    var value = document.getElementById(id).value.trim();
    callPeig(PEIG + '?textresult=' + encodeURIComponent(encodeURIComponent(value)));
}

/* Looks the workspace name up in the catalog, lists what it knows and offers Proceed / Cancel. */
function checkWorkspace() {
    var input = document.getElementById('workspace-input');
    var hints = document.getElementById('workspace-hints');
    var name = input.value.trim();
    hints.innerHTML = '';
    if (name == '') {
        input.focus();
        return;
    }
    var req = new XMLHttpRequest();
    req.onload = function () {
        listWorkspaces(hints, input, req.responseText);
        offerWorkspace();
    };
    req.onerror = offerWorkspace;
    req.open('GET', catalogAddress + encodeURIComponent(name));
    req.send();
}

function listWorkspaces(hints, input, text) {
    var found = [];
    try {
        var data = JSON.parse(text);
        found = Array.isArray(data) ? data : [data];
    } catch (ex) {
        return;
    }
    found.forEach(function (item) {
        var value = (typeof item == 'string') ? item : (item && (item.url || item.address || item.host || item.name));
        if (!value) {
            return;
        }
        var row = document.createElement('div');
        row.className = 'list-group-item';
        row.textContent = value;
        row.onclick = function () {
            input.value = value;
            hints.innerHTML = '';
        };
        hints.appendChild(row);
    });
}

function offerWorkspace() {
    setHidden([document.getElementById('workspace-confirm'), document.getElementById('workspace-cancel')], false);
    setHidden([document.getElementById('check-workspace')], true);
}

/* A picture or PIN key was pressed (its link tells PEIG): one more dot, Continue can be used. */
function changePin() {
    var box = document.getElementById('pin-box');
    if (box != null && box.children.length < 10) {
        box.appendChild(document.createElement('span'));
    }
    setHidden([document.getElementById('ok')], false);
    setHidden([document.getElementById('select')], true);
}

/* Downloads screen: the list is fetched again every second. */
function downloadRefresh() {
    setInterval(function () {
        var req = new XMLHttpRequest();
        req.onload = function () {
            var box = document.getElementById('downloads');
            if (box != null) {
                box.innerHTML = req.responseText;
            }
        };
        req.open('GET', PEIG + '/peig-download');
        req.send();
    }, 1000);
}

/* A page rendered for a search in progress (data-search) gets the focus and its suggestions back. */
(function () {
    var input = document.getElementById('peig-search');
    if (input == null || input.disabled) {
        return;
    }
    var text = input.getAttribute('data-search');
    if (text == null || text == '' || text == 'null') {
        return;
    }
    input.focus();
    input.value = '';
    input.value = text; // caret at the end
    try {
        var pos = parseInt(input.getAttribute('data-search-pos'), 10);
        if (pos > 0 && pos < text.length) {
            input.setSelectionRange(pos, pos);
        }
    } catch (ex) {
        // type=url has no selection API
    }
    showSearch(text);
})();
