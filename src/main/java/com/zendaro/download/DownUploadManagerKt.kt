package com.zendaro.download
