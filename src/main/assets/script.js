javascript:(function(){var e=document.getElementsByName('%s')[0];if(e){e.value='%s';}})()
