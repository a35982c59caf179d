#!/usr/bin/env bash
# Unpacks each AAR that Maven copied to target/aar-files: the whole AAR into target/aars/<name>
# (its res/ and manifest, for the app's resource step), its classes.jar and libs/*.jar into
# target/classes (the classes this module hands on to the app).
set -euo pipefail
cd "$(dirname "$0")/target"
rm -rf aars && mkdir -p aars classes
for aar in aar-files/*.aar; do
  name=$(basename "$aar" .aar)
  unzip -qo "$aar" -d "aars/$name"
  # Debian's aapt (v1) reads neither a bare <id> tag, nor a format on an android: attribute, nor
  # an @id/ that a layout names before it declares it.
  find "aars/$name" -path '*/res/*' -name '*.xml' -exec sed -i -e 's#"@id/#"@+id/#g' \
    -e 's#<id name="\([^"]*\)"/>#<item type="id" name="\1"/>#g' \
    -e 's#<attr format="[^"]*" name="android:#<attr name="android:#g' {} +
  for jar in "aars/$name"/classes.jar "aars/$name"/libs/*.jar; do
    if [ -f "$jar" ]; then unzip -qo "$jar" -d classes; fi
  done
done
