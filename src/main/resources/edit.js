/* Run in the content page while an auto-login field is captured: the element under the mouse is
   outlined, and a click on it tells PEIG which element it is by navigating to
   https://peigdirective/?id=<id> (or ?name=<name>, or ?type=submit). */
(function () {
    if (window.peigEdit) {
        return;
    }
    window.peigEdit = true;
    var outlined = null;

    function outline(element) {
        if (outlined != null) {
            outlined.style.outline = outlined.peigOutline;
        }
        outlined = element;
        if (element != null) {
            element.peigOutline = element.style.outline;
            element.style.outline = '2px solid #FF3B30';
        }
    }

    function selector(element) {
        for (; element != null && element != document.body; element = element.parentElement) {
            if (element.id) {
                return '?id=' + element.id;
            }
            if (element.getAttribute('name')) {
                return '?name=' + element.getAttribute('name');
            }
            if ((element.tagName == 'INPUT' || element.tagName == 'BUTTON') && element.type == 'submit') {
                return '?type=submit';
            }
        }
        return null;
    }

    function over(event) {
        outline(event.target);
    }

    function click(event) {
        event.preventDefault();
        event.stopPropagation();
        var found = selector(event.target);
        if (found == null) {
            return;
        }
        document.removeEventListener('mouseover', over, true);
        document.removeEventListener('click', click, true);
        outline(null);
        window.peigEdit = false;
        location.href = 'https://peigdirective/' + found;
    }

    document.addEventListener('mouseover', over, true);
    document.addEventListener('click', click, true);
})();
