package com.brisato.lib.vr.engine;
