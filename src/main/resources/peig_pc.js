/* PC additions to peig.js. */

/* Focus handlers of the workspace field: a desktop window needs no scrolling or keyboard fix. */
function fixFocus(element, event) {
}

function fixBlur(event) {
}
