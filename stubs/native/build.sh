#!/usr/bin/env bash
# Builds each stand-in library stubs/native/NAME.c into OUTDIR/libNAME.so (run by the Maven build).
# A line "// LDFLAGS: ..." in a source adds its link flags.
set -eu
out=${1:-target/native}
jdk=${2:-$(dirname "$(dirname "$(readlink -f "$(command -v javac)")")")}
mkdir -p "$out"
for src in "$(dirname "$0")"/*.c; do
  [ -e "$src" ] || continue
  name=$(basename "$src" .c)
  # JNILoader names every architecture but x86_64/amd64 "i386"
  case "$(uname -m)" in x86_64|amd64) ;; *) name=${name%.x86_64}; [ "$name" = "$(basename "$src" .c)" ] || name=$name.i386 ;; esac
  lib="$out/lib$name.so"
  [ "$lib" -nt "$src" ] && [ -z "$(find "$(dirname "$0")" -name "*.h" -newer "$lib")" ] && continue
  flags=$(sed -n 's#^// LDFLAGS: ##p' "$src")
  gcc -shared -fPIC -O2 -I"$jdk/include" -I"$jdk/include/linux" -o "$lib" "$src" $flags
done
