package com.ralrovio.checkin.keyvalue
