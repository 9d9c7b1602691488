package com.mivorio.dev236075.app249955;
