// Stand-in for the hosted backend's data set-up: loads seed.json into the local Parse Server with the master key
// (classes and their fields and permissions, ParseConfig defaults, the music the app reads), generating placeholder
// files (PNG covers, WAV tones). Idempotent; start.sh runs it with MASTER_KEY and SERVER_URL.
const zlib = require('zlib');
const seed = require(require('path').resolve(process.argv[2]));
const headers = { 'X-Parse-Application-Id': 'traverous', 'X-Parse-Master-Key': process.env.MASTER_KEY };

async function rest(method, path, body, type) {
  const res = await fetch(process.env.SERVER_URL + path, {
    method, headers: { ...headers, 'Content-Type': type || 'application/json' },
    body: body === undefined || type ? body : JSON.stringify(body),
  });
  const json = await res.json();
  if (!res.ok) throw new Error(`${method} ${path}: ${JSON.stringify(json)}`);
  return json;
}

function fieldType(t) {
  const m = /^(Pointer|Relation)<(.+)>$/.exec(t);
  return m ? { type: m[1], targetClass: m[2] } : { type: t };
}

function permissions(open) {
  const clp = { protectedFields: { '*': [] } };
  for (const op of ['find', 'get', 'count', 'create', 'update', 'delete', 'addField']) clp[op] = open.includes(op) ? { '*': true } : {};
  return clp;
}

function crc32(bytes) {
  let c = ~0;
  for (const b of bytes) {
    c ^= b;
    for (let k = 0; k < 8; k++) c = (c >>> 1) ^ (0xedb88320 & -(c & 1));
  }
  return ~c >>> 0;
}

function chunk(type, data) {
  const out = Buffer.alloc(12 + data.length);
  out.writeUInt32BE(data.length, 0);
  out.write(type, 4);
  data.copy(out, 8);
  out.writeUInt32BE(crc32(out.subarray(4, 8 + data.length)), 8 + data.length);
  return out;
}

// A 64x64 PNG in one colour taken from the file name.
function png(name) {
  const rgb = crc32(Buffer.from(name));
  const row = Buffer.alloc(1 + 64 * 3);
  for (let x = 0; x < 64; x++) row.writeUIntBE(rgb & 0xffffff, 1 + x * 3, 3);
  const ihdr = Buffer.from([0, 0, 0, 64, 0, 0, 0, 64, 8, 2, 0, 0, 0]);
  return Buffer.concat([Buffer.from('89504e470d0a1a0a', 'hex'), chunk('IHDR', ihdr),
    chunk('IDAT', zlib.deflateSync(Buffer.concat(Array(64).fill(row)))), chunk('IEND', Buffer.alloc(0))]);
}

// One second of a 440 Hz tone, 8 kHz 8-bit mono PCM.
function wav() {
  const n = 8000, d = Buffer.alloc(44 + n);
  d.write('RIFF', 0); d.writeUInt32LE(36 + n, 4); d.write('WAVEfmt ', 8); d.writeUInt32LE(16, 16);
  d.writeUInt16LE(1, 20); d.writeUInt16LE(1, 22); d.writeUInt32LE(n, 24); d.writeUInt32LE(n, 28);
  d.writeUInt16LE(1, 32); d.writeUInt16LE(8, 34); d.write('data', 36); d.writeUInt32LE(n, 40);
  for (let i = 0; i < n; i++) d[44 + i] = 128 + Math.round(60 * Math.sin(2 * Math.PI * 440 * i / n));
  return d;
}

async function main() {
  const existing = {};
  for (const s of (await rest('GET', '/schemas')).results) existing[s.className] = s.fields;
  for (const [className, def] of Object.entries(seed.classes)) {
    const fields = {};
    for (const [f, t] of Object.entries(def.fields)) if (!existing[className] || !existing[className][f]) fields[f] = fieldType(t);
    const body = { className, fields };
    if (def.open) body.classLevelPermissions = permissions(def.open);
    if (!existing[className]) await rest('POST', '/schemas/' + className, body);
    else if (Object.keys(fields).length || def.open) await rest('PUT', '/schemas/' + className, body);
  }

  await rest('PUT', '/config', { params: seed.config });

  for (const [className, objects] of Object.entries(seed.objects)) {
    const where = encodeURIComponent(JSON.stringify({ objectId: { $in: objects.map(o => o.objectId) } }));
    const known = (await rest('GET', `/classes/${className}?keys=objectId&where=${where}`)).results.map(o => o.objectId);
    for (const object of objects.filter(o => !known.includes(o.objectId))) {
      const body = { ...object, ACL: { '*': { read: true } } };
      for (const [f, t] of Object.entries(seed.classes[className].fields)) {
        if (t !== 'File' || !object[f]) continue;
        const isPng = object[f].endsWith('.png');
        const file = await rest('POST', '/files/' + object[f], isPng ? png(object[f]) : wav(), isPng ? 'image/png' : 'audio/wav');
        body[f] = { __type: 'File', name: file.name, url: file.url };
      }
      await rest('POST', '/classes/' + className, body);
    }
  }
}

main().catch(e => { console.error(e.message); process.exit(1); });
