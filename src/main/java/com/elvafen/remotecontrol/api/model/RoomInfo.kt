package com.elvafen.remotecontrol.api.model
