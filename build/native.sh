#!/usr/bin/env bash
# Builds the stand-in of the media engine's native libraries (stubs/native) with the machine's gcc into
# target/native: libMediaEngineJni.so (the JNI bridge to standin.mediaengine.NativeMediaEngine) and empty
# libdvclient.so and libc++_shared.so, which MediaEngineEnvironmentHelper loads first. Tests and the launcher
# find them through -Djava.library.path=target/native.
set -euo pipefail
cd "$(dirname "$0")/.."
OUT=target/native
JH=${JAVA_HOME:-$(dirname "$(dirname "$(readlink -f "$(command -v javac)")")")}
mkdir -p "$OUT"
gcc -shared -fPIC -O2 -Wall -I"$JH/include" -I"$JH/include/linux" stubs/native/media_engine_jni.c -o "$OUT/libMediaEngineJni.so"
for lib in dvclient c++_shared; do
  echo '/* empty stand-in: the media engine stand-in needs nothing from it */' | gcc -shared -fPIC -x c - -o "$OUT/lib$lib.so"
done
