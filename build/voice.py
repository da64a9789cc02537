# Remakes the server stand-in's placeholder voice files (run in the project folder after the word list
# changes): python3 build/voice.py
# One stubs/server/voice/<word>.wav for each word the app pronounces, read from the bundled database:
# word.word (learning, review player, word pages) and obscure.word (obscure-meaning pages); phrase
# pages hide the pronounce button. Each file is half a second of a plain tone (16 kHz, 16-bit mono),
# its pitch taken from the word, faded in and out; no speech.
import math, os, sqlite3, struct, wave, zlib

RATE, SAMPLES, AMPLITUDE = 16000, 8000, 12000
db = sqlite3.connect('src/main/assets/InitializationData')
words = {w for (w,) in db.execute('SELECT word FROM word UNION SELECT word FROM obscure') if w}
os.makedirs('stubs/server/voice', exist_ok=True)
for word in sorted(words):
    pitch = 330 + zlib.crc32(word.encode('utf-8')) % 330
    frames = bytearray()
    for i in range(SAMPLES):
        fade = min(1.0, i / 400, (SAMPLES - 1 - i) / 400)
        frames += struct.pack('<h', round(AMPLITUDE * fade * math.sin(2 * math.pi * pitch * i / RATE)))
    with wave.open(os.path.join('stubs/server/voice', word + '.wav'), 'wb') as out:
        out.setnchannels(1)
        out.setsampwidth(2)
        out.setframerate(RATE)
        out.writeframes(bytes(frames))
