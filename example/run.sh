#!/usr/bin/env bash
# The start: builds the plugin, lays the example mod project out in build/example with the
# stand-ins of stubs/ (the MCP zip in a local repository, the natives zip where setupNatives looks),
# then runs setup, jar and runClient there, each a run of its own.
set -e
cd "$(dirname "$0")/.."
gradle jar
rm -rf build/example
mkdir -p build/example/repo
cp example/build.gradle example/settings.gradle build/example/
jar cMf build/example/repo/mcp940.zip -C stubs/mcp .
jar cMf build/example/.natives.zip -C stubs/natives .
cd build/example
for task in setup jar runClient; do
    gradle "$task"
done
