#!/usr/bin/env bash
# Builds the SAT stand-in into DIR/c:/jfood/sat.dll, with the links that JNA on Linux needs to
# load it under the name "c:/jfood/sat.dll" (mapped to libc:/jfood/sat.dll.so) from DIR.
set -e
dir=${1:?uso: stubs/sat.sh DIR}
mkdir -p "$dir/c:/jfood"
gcc -shared -fPIC -o "$dir/c:/jfood/sat.dll" "$(dirname "$0")/sat.c"
ln -sfn c: "$dir/libc:"
ln -sf sat.dll "$dir/c:/jfood/sat.dll.so"
