${Request.RESULT}|${Request.DISPLAY_ERROR}
