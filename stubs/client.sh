#!/bin/sh
# Starts the stand-in client with the built mod: stubs/client.sh [--no-analogaudio] --gameDir DIR
# (build first with: mvn verify)
root=$(cd "$(dirname "$0")/.." && pwd)
cp=$(tr ':' '\n' < "$root/mod/target/client.classpath")
if [ "$1" = "--no-analogaudio" ]; then
    cp=$(printf '%s\n' "$cp" | grep -v stub-analogaudio)
    shift
fi
exec java -cp "$root/mod/target/createrp_client.jar:$(printf '%s\n' "$cp" | paste -sd: -)" stubclient.Launcher "$@"
