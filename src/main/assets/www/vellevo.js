/*
 * Lesson page script. LessonActivity drives the pages through next(i), previous(i) and
 * submitForm(), and the media through a9.lesson.mediaelement; the page tells the activity
 * through window.JavaScriptInterface when it moves to another page itself.
 */

/** Shows page div part-<index> and hides the others. */
function showPart(index) {
  var parts = document.querySelectorAll("div.part");
  for (var i = 0; i < parts.length; i++) {
    parts[i].style.display = (i == index) ? "block" : "none";
  }
  window.scrollTo(0, 0);
}

/** Called by the activity with the index of the page to show (a string). */
function next(index) {
  showPart(parseInt(index, 10));
}

/** Called by the activity with the index of the page to show (a string). */
function previous(index) {
  showPart(parseInt(index, 10));
}

/** Posts the lesson form once the user confirms (the activity shows the confirm natively). */
function submitForm() {
  if (confirm("Send your answers?")) {
    document.getElementById("lessonForm").submit();
  }
}

var a9 = window.a9 || {};
a9.lesson = a9.lesson || {};
a9.lesson.mediaelement = {
  /** Marks every audio and video element that fails to load, once per element. */
  addEventListenersToMediaElements: function () {
    var media = document.querySelectorAll("audio, video");
    for (var i = 0; i < media.length; i++) {
      if (!media[i].a9Listening) {
        media[i].a9Listening = true;
        // Errors of <source> children do not bubble; the capture phase still passes here.
        media[i].addEventListener("error", function () {
          this.a9ReloadRequired = true;
        }, true);
      }
    }
  },

  /** Loads again the elements that failed (called when the connection comes back). */
  reloadMediaElementsRequiringIt: function () {
    var media = document.querySelectorAll("audio, video");
    for (var i = 0; i < media.length; i++) {
      if (media[i].a9ReloadRequired) {
        media[i].a9ReloadRequired = false;
        media[i].load();
      }
    }
  }
};

document.addEventListener("DOMContentLoaded", function () {
  showPart(0);

  // A link to "#part-<n>" inside the lesson moves to that page and tells the activity.
  document.addEventListener("click", function (event) {
    var link = event.target.closest ? event.target.closest("a[href^='#part-']") : null;
    if (link) {
      event.preventDefault();
      var index = parseInt(link.getAttribute("href").substring("#part-".length), 10);
      showPart(index);
      window.JavaScriptInterface.changeNavigationPage(index);
    }
  });

  if (window.JavaScriptInterface) {
    window.JavaScriptInterface.hideProgressDialog();
  }
});
