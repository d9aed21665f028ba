"""Points a pre-AndroidX library's compiled classes at AndroidX (what Android's Jetifier does for Gradle builds).

RatingDialog 1.0.8 extends the support library's AppCompatDialog, which cannot work with the AndroidX appcompat that
the app's resources and themes come from. This rewrites the class names in the constant pools of the .class files
under the given directories, in place. Usage: python3 jetify.py DIR...
"""
import os
import struct
import sys

SUPPORT_TO_ANDROIDX = {
    "android/support/v7/app/AppCompatDialog": "androidx/appcompat/app/AppCompatDialog",
    "android/support/v4/content/ContextCompat": "androidx/core/content/ContextCompat",
    "android/support/v4/graphics/drawable/DrawableCompat": "androidx/core/graphics/drawable/DrawableCompat",
}
# bytes taken by each constant pool entry after its tag, for the tags other than Utf8 (1)
ENTRY_SIZE = {3: 4, 4: 4, 5: 8, 6: 8, 7: 2, 8: 2, 9: 4, 10: 4, 11: 4, 12: 4, 15: 3, 16: 2, 17: 4, 18: 4, 19: 2, 20: 2}


def jetify(data):
    count = struct.unpack('>H', data[8:10])[0]
    out = bytearray(data[:10])
    i, n = 10, 1
    while n < count:
        tag = data[i]
        if tag == 1:
            length = struct.unpack('>H', data[i + 1:i + 3])[0]
            text = data[i + 3:i + 3 + length].decode('utf-8', 'surrogatepass')
            for old, new in SUPPORT_TO_ANDROIDX.items():
                text = text.replace(old, new)
            encoded = text.encode('utf-8', 'surrogatepass')
            out += bytes([1]) + struct.pack('>H', len(encoded)) + encoded
            i += 3 + length
        else:
            out += data[i:i + 1 + ENTRY_SIZE[tag]]
            i += 1 + ENTRY_SIZE[tag]
            n += 1 if tag in (5, 6) else 0  # longs and doubles take two slots
        n += 1
    return bytes(out + data[i:])


for top in sys.argv[1:]:
    for folder, _, files in os.walk(top):
        for name in files:
            if name.endswith('.class'):
                path = os.path.join(folder, name)
                with open(path, 'rb') as f:
                    data = f.read()
                with open(path, 'wb') as f:
                    f.write(jetify(data))
