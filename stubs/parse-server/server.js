// Local Parse Server for the AndroidParse tests: PostgreSQL, mounted at /parse, on 127.0.0.1 only.
process.env.PARSE_SERVER_LOGS_FOLDER = 'null'; // console only; start.sh keeps the log
const express = require('express');
const { ParseServer } = require('parse-server');

const env = process.env;
const port = env.PORT || 1337;
const server = new ParseServer({
  appId: env.APP_ID || 'realvegas9',
  masterKey: env.MASTER_KEY || 'masterKey',
  databaseURI: env.DATABASE_URI || 'postgres://parse:parse@127.0.0.1:5432/parse',
  serverURL: `http://127.0.0.1:${port}/parse`,
  cloud: __dirname + '/cloud/main.js',
  allowClientClassCreation: true, // the game creates Profile, Purchase and DeepLinkBonus from the client
});

server.start().then(() => {
  const app = express();
  app.use('/parse', server.app);
  app.listen(port, '127.0.0.1', () => console.log(`parse-server on 127.0.0.1:${port}/parse`));
}, e => { console.error(e); process.exit(1); });
